/*
 * Draws an about screen with the title, version, registration or trial status and a three-line
 * footer, and offers Trial, Register and Back commands. The constructor reads the shared Config to
 * choose which commands to add, and paint reads the same object on every repaint. Results go to
 * the DataModel listener: code 1 for Trial or when the registration form reports back, and code 2
 * for Back in mode 1. In any other mode Back only pops the navigator.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AboutCanvas extends Canvas
    implements CommandListener, DataModel
{
    public AboutCanvas(int mode, DataModel listener)
    {
        this.mode = mode;
        this.listener = listener;
        trialCommand = new Command("Trial", Command.SCREEN, 0);
        registerCommand = new Command("Register", Command.SCREEN, 1);
        settings = App.config();
        boolean registered = settings.remember;
        // Trial is offered only in mode 1, while unregistered, and while dayCount is between 1 and
        // 5; day 0 or day 6 and later leave only Register and Back.
        if ( (mode == 1)
            && (!registered)
            && (settings.dayCount > 0)
            && (settings.dayCount <= 5) )
        {
            this.addCommand(trialCommand);
        }

        if (!registered)
            addCommand(registerCommand);
        addCommand(new Command("Back", Command.BACK, 99));
        setCommandListener(this);
    }

    /**
     * Works in three passes: pick font sizes so the stacked lines fit the height, fall back to the
     * main font if the title text is too wide, then draw the header from the top, the footer from
     * the bottom and the status block between them.
     */
    public void paint(Graphics g)
    {

        int margin;
        int y;
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x0000FF);
        margin = 5;
        
        int centerX = getWidth()/2;

        // First, assume full fonts are used
        Font titleFont = Font.getFont(
            Font.FACE_SYSTEM,
            Font.STYLE_BOLD,
            Font.SIZE_MEDIUM);
        Font mainFont = Font.getFont(
            Font.FACE_SYSTEM,
            Font.STYLE_PLAIN,
            Font.SIZE_MEDIUM);
        Font smallFont = Font.getFont(
            Font.FACE_SYSTEM,
            Font.STYLE_PLAIN,
            Font.SIZE_SMALL);

        // These names hold font heights, not widths; each drawn line advances y by one of them.
        int titleWidth = titleFont.getHeight();
        int mainWidth = mainFont.getHeight();
        int textHeight = smallFont.getHeight();
        
        // Now, figure out what font size will fit
        int neededHeight;
        
        // First try full fonts
        neededHeight = margin
            + titleWidth
            + mainWidth + margin
            + mainWidth + mainWidth + margin
            + mainWidth + mainWidth
            + mainWidth + margin;
        
        // The full-font budget is four margins, one title line and six main-font lines. With
        // margin 5 and every font 15 high that is 20 + 15 + 90 = 125, which fits a 200-pixel
        // canvas, so the status and footer lines use the main font.
        if (neededHeight < getHeight())
        {
            // full fonts
            smallFont = mainFont;
            textHeight = mainWidth;
        } else {
            // slightly shorter margins with the small text font
            margin = 2;

            // The retry keeps the title and version heights but uses 2-pixel margins and the small
            // font for the five lower lines.
            neededHeight = margin
                + titleWidth
                + mainWidth + margin
                + textHeight + textHeight + margin
                + textHeight + textHeight
                + textHeight + margin;
        
            if (neededHeight > getHeight())
            {
                // Still too tall, so the version line uses the small font too
                mainFont = smallFont;
                mainWidth = textHeight;
            }
        }

        // Now, check if the primary font for the title will fit
        if (titleFont.stringWidth("MellaFen Mobile") > getWidth())
        {
            // Nope, not enough width
            titleFont = mainFont;
            titleWidth = mainWidth;
        }
        
        // Skip over the title and main fonts
        y = margin + titleWidth + mainWidth + margin;

        // Center the registration info between the header and the footer lines
        int infoY = y + (getHeight() - y - 
            (margin + textHeight + textHeight + textHeight + margin)
            ) / 2;

        /**
         * Top margin plus title line
         */
        g.setFont(titleFont);
        y = margin;
        g.drawString("MellaFen Mobile", centerX, y, Graphics.TOP | Graphics.HCENTER);
        /**
         * In this version
         */
        y += titleWidth;
        g.setFont(mainFont);
        g.setColor(0x000000);
        g.drawString("v1.1", centerX, y, Graphics.TOP | Graphics.HCENTER);
        
        /**
         * Registration info
         */
        g.setFont(smallFont);
        // infoY is the header bottom plus half the gap left above the footer block of two margins
        // and three lines. In the 200-pixel example the header ends at 40 and the footer block is
        // 55 high, so infoY = 40 + (200 - 40 - 55) / 2 = 92, and the two status lines sit at 77
        // and 92.
        y = infoY - textHeight;

        if (settings.remember)
        {
            g.drawString("Registered to:", centerX, y, Graphics.TOP | Graphics.HCENTER);
            y += textHeight;
            g.drawString(settings.label, centerX, y, Graphics.TOP | Graphics.HCENTER);
        }
        else 
        {
            g.drawString("Trial", centerX, y, Graphics.TOP | Graphics.HCENTER);
            y += textHeight;
            // A dayCount above 5 marks an expired trial; otherwise the fixed 5-day limit is shown,
            // as in "Day 3 of 5".
            if (settings.dayCount > 5)
            {
                g.drawString("Expired!", centerX, y, Graphics.TOP | Graphics.HCENTER);
            }
            else
            {
                g.drawString("Day " + settings.dayCount + " of " +
                    5, centerX, y, Graphics.TOP | Graphics.HCENTER);
            }
        }
        
        // Each footer string moves one line higher than the one before it, starting one margin
        // above the bottom edge.
        y = getHeight() - margin - textHeight;
        g.drawString("Sample Studio", centerX, y, Graphics.TOP | Graphics.HCENTER);
        y -= textHeight;
        g.drawString("Copyright \251 2005", centerX, y, Graphics.TOP | Graphics.HCENTER);
        y -= textHeight;
        g.drawString("www.sample-studio.example", centerX, y, Graphics.TOP | Graphics.HCENTER);     
    }
    
    public void commandAction(Command command, Displayable displayable)
    {
        if (command.getCommandType() == Command.BACK)
        {
            if (mode == 1)
            {
                listener.onResult(this, 2);
            }
            else
            {
                App.navigator().pop();
            }
        }
        else
        if (command == registerCommand)
        {
            // This canvas is the form's DataModel, so the form's result comes back through
            // onResult.
            RegisterForm registerForm = new RegisterForm(this);
            App.navigator().push(registerForm);
        }
        else
        if (command == trialCommand)
        {
            listener.onResult(this, 1);
        }
    }
    
    /**
     * A result from the registration form is forwarded as code 1 whatever its code, the same code
     * that Trial sends.
     */
    public void onResult(Object source, int resultCode)
    {
        // Handles results from the registration form
        listener.onResult(this, 1);
        
    }

    private Command registerCommand;
    private Command trialCommand;
    private int mode;
    private Config settings;
    private DataModel listener;
}
