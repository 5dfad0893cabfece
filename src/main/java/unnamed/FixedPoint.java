/*
 * Integer arithmetic on numbers stored as hundredths, so 1250 means 12.50. parseFixed turns text
 * into this form, and formatFixed turns it back into text with 0, 1 or 2 decimals. The percent
 * helpers multiply in long and throw a RuntimeException when the result leaves the int range.
 */
package unnamed;

public final class FixedPoint
{
    public static final int applyPercent(int value, int percent)
    {
        int result;
        long tempResult;
        // applyPercent(2000, 150) gives 3000; the division truncates toward zero.
        tempResult = ((long) value * (long) percent) / 100;
        if ((tempResult > Integer.MAX_VALUE) || (tempResult < Integer.MIN_VALUE))
        {
            throw new RuntimeException("Numeric overflow ");
        }
        result = (int) tempResult;
        return result;
    }
    
    public static final int toPercent(int value, int total)
    {
        if (total == 0)
        {
            throw new ArithmeticException("/ by zero");
        }
        int result;
        long tempResult;
        // toPercent(50, 200) gives 25.
        tempResult = ((long) value * 100) / (long) total;
        if ((tempResult > Integer.MAX_VALUE) || (tempResult < Integer.MIN_VALUE))
        {
            throw new RuntimeException("Numeric overflow ");
        }
        result = (int) tempResult;
        return result;
    }
    
    public static final int wholePart(int value)
    {
        // Truncates toward zero: 1999 gives 19 and -150 gives -1.
        return value / 100;
    }
    
    public static final int toFixed(int wholePart)
    {
        return wholePart * 100;
    }
    
    public static final int truncateToWhole(int fixed2)
    {
        // Drops the fraction but keeps the hundredths scale, so 1999 becomes 1900.
        return (fixed2 /100) * 100;
    }
    
    /**
     * Collects every digit into one integer and records where the single separator, '.' or ',',
     * appeared, then rescales so that two fractional digits remain. A second separator, a '-'
     * anywhere but first, or any other character throws NumberFormatException. An empty string
     * yields 0.
     */
    public static final int parseFixed(String value) throws NumberFormatException
    {
        int decimalPointPos = value.length();
        int result = 0;
        final int endPos = value.length();
        int multiplier = 1;
        char cur;
        for (int i = 0; i < endPos; ++i)
        {   
            switch (cur = value.charAt(i) )
            {
            case ',':
            case '.':
                if (decimalPointPos != endPos)
                {
                    throw new NumberFormatException("Invalid decimal number: " +
                        value);
                }
                decimalPointPos = i;
                break;
            case '-':
                if (i != 0)
                {
                    throw new NumberFormatException("Invalid decimal number: " +
                        value);
                }
                else
                    multiplier = -1;
                break;
                        
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                result = (result * 10) + (cur - '0');
                break; 
            default:
                throw new NumberFormatException("Invalid decimal number: " +
                    value);
            }
        }
        
        int multiplyFactor = 2;
        
        if (decimalPointPos >= endPos)
        {
            // Default of 2 extra orders of magnitude as in case "422"
        }
        else
        {
            // The count of digits after the separator is endPos - decimalPointPos - 1. "12.5"
            // gives digits 125 with one fractional digit, so the factor is 1 and the result 1250.
            // "3.456" gives a factor of -1 and the result 345, with the extra digit dropped.
            multiplyFactor = 2 - ((endPos - decimalPointPos) - 1);   
        }
        
        // Adjust
        if (multiplyFactor > 0)
        {
            for (int i = 0; i < multiplyFactor; ++i)
            {
                result *= 10;
            }
        }
        else if (multiplyFactor < 0)
        {
            for (int i = 0; i < (- multiplyFactor); ++i)
            {
                result /= 10;
            }
        }
        
        result = result * multiplier;
        
        return result;
    }
    
    /**
     * Rounds half away from zero by writing the sign first and working on the magnitude. Precision
     * 0 adds 50 and precision 1 adds 5 before the surplus digits are cut. For 1239 at precision 1
     * the sum is 1244, whole part 12, decimal part 44, and the output is "12.4".
     */
    public static final String formatFixed(
            int value, int precision, boolean stripZeros)
    {
        // Blank marker value formats as empty text
        if (value == ItemRecord.UNKNOWN)
        {
            return "";
        }
        
        StringBuffer result = new StringBuffer();
        int fixedVal = value;
        
        if (fixedVal < 0)
        {
            result.append("-");
            fixedVal = -fixedVal;
        }
        
        if (precision == 0)
            fixedVal = fixedVal + 50;
        else if (precision == 1)
            fixedVal = fixedVal + 5;
        
        int wholePart = fixedVal / 100;
        int decimalPart = fixedVal % 100;
        int remDecimalPart = decimalPart;
        int highMagnitude = 1;
        int factor = precision;
        
        if (wholePart != 0)
        {
            // Finds the smallest power of ten above the whole part and steps back one to get the
            // divisor of its leading digit: for 345 that is 1000, then 100, giving the digits 3, 4
            // and 5.
            for ( ; ; highMagnitude *= 10)
            {
                if (highMagnitude > wholePart)
                {
                    break;
                }
            }
            
            // Don't forget to divide by 10 now
            highMagnitude /= 10;
        
            // Now highMagnitude has desired divisor
            for ( ; highMagnitude != 0; highMagnitude /= 10)
            {
                int curDigit = wholePart / highMagnitude;
            
                result.append( (char) ('0' + curDigit) );
            
                wholePart -= curDigit * highMagnitude;
            }
        
        }
        else
        {
            // A zero whole part prints as a single "0", so 45 at precision 2 gives "0.45".
            result.append("0");
        }
        
        // Now, add decimal places
        if (factor > 0)
        {
            result.append(".");
            
            int localMagnitude = 10;
            
            for ( ; factor > 0; --factor)
            {
                int curDigit = remDecimalPart / localMagnitude;
                
                result.append( (char) ('0' + curDigit) );
                
                remDecimalPart -= curDigit * localMagnitude;
                
                localMagnitude /= 10;
            }
        }
        
        // Now, do we want zeros stripped out? For instance, "19.00"
        int curPos = result.length() - 1;
        
        // Stripping applies only when there are decimals: "19.00" loses its zeros and then the
        // point, giving "19", and "12.50" gives "12.5".
        if ((precision <= 0) || ! stripZeros)
        {
            return result.toString();
        }
        else
        {
            // Strip entire zeros, if present
            while (result.charAt(curPos) == '0')
            {
                --curPos;
            }
            
            // Drop a trailing decimal point
            if (result.charAt(curPos) == '.')
            {
                --curPos; 
            }
            
            return result.toString().substring(0, curPos + 1);
        }
        
    }

}
