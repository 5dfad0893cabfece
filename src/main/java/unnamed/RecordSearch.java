/*
 * Collects up to 30 records whose text field matches every word of a query, fed one chunk at a
 * time through handleChunk, and returns their ids ranked by a sort key. setPattern must run first:
 * it stores the uppercased query, its token bounds and the text offset, clears the match count and
 * takes the progress runner. The token and match arrays are static, so every instance shares them.
 */
package unnamed;

public final class RecordSearch implements RecordCallback, IndexComparator
{
	static private int[] patternStarts = new int[20];
	static private int[] patternEnds = new int[20];
	static private int[] tokenStarts = new int[30];
	static private int[] tokenEnds = new int[30];
	static private int[] matchKeys = new int[30];
	static private int[] matchIds = new int[30];
	private byte[] pattern;
	private int patternCount;
	private int matchCount = 0;
	private int recordOffset = 0;
	private int recordBase;
	private TaskRunner progress;
	public boolean dedupe;

	public RecordSearch()
	{
	}

	public final void setPattern(String query, int offset)
	{
		recordOffset = offset;
		pattern = query.toUpperCase().getBytes();
		patternCount = Utils.splitTokens(pattern, patternStarts, patternEnds);
		matchCount = 0;
		progress = TaskRunner.getInstance();
	}

	/**
	 * Adds bankId times 65536 to each rank key. Per-record keys are at most 99 * 256 + 32767 =
	 * 58111, so with non-negative text lengths every match from a lower bank ranks before any
	 * match from a higher one.
	 */
	public final void setBank(int bankId)
	{
		recordBase = bankId * 256 * 256;
	}

	public final boolean handleChunk(int pageIndex, int pageCount,
			int pageSize,
			byte[] chunk)
	{
		int id, sortKey, sampleLen, tokenCount;
		int patternLen;
		byte ch;
		boolean found;
		// Returns true once 30 matches are held or the run is cancelled, and false otherwise.
		if (matchCount == 30 || progress.cancelled)
			return true;
		progress.updateProgress(pageIndex);
		// A chunk holds the record id in its first four bytes and, at recordOffset, a two-byte
		// length followed by that many text bytes; the token range end is inclusive.
		ByteStream.position = 0;
		ByteStream.buffer = chunk;
		id = ByteStream.readInt();
		ByteStream.position = recordOffset;
		sampleLen = (int) ByteStream.readShort();
		tokenCount = Utils.splitTokensRange(chunk, recordOffset + 2, recordOffset + 2 + sampleLen - 1, tokenStarts,
				tokenEnds);
		found = false;
		// For a match index j below 100, the key is the last query token's matching record token
		// index j times 256 plus the text length. Bank 2, token 1 and length 12 give 2 * 65536 +
		// 256 + 12 = 131340. An empty query leaves found false and matches nothing.
		sortKey = 999;
		// every query token must be a case-insensitive prefix of some token of the record
		for (int i = 0; i < patternCount; i++)
		{
			patternLen = patternEnds[i] - patternStarts[i] + 1;
			found = false;
			for (int j = 0; j < tokenCount; j++)
			{
				if (tokenEnds[j] - tokenStarts[j] + 1 < patternLen)
					continue;
				found = true;
				for (int k = 0; k < patternLen; k++)
				{
					ch = chunk[tokenStarts[j] + k];
					if (ch >= 97 && ch <= 122)
						ch = (byte) (ch - 32);
					if (pattern[patternStarts[i] + k] != ch)
					{
						found = false;
						break;
					}
				}
				if (!found)
					continue;
				if (j < 100)
					sortKey = j * 256 + sampleLen;
				break;
			}
			if (!found)
				break;
		}
		if (found)
		{
			boolean duplicate = false;
			int k;
			if (dedupe)
			{
				for (k = 0; k < matchCount; k++)
				{
					if (matchIds[k] == id)
					{
						duplicate = true;
						break;
					}
				}
			}
			if (!duplicate)
			{
				matchKeys[matchCount] = sortKey + recordBase;
				matchIds[matchCount] = id;
				matchCount++;
			}
		}
		if (matchCount == 30)
			return true;
		return false;
	}

	public final int[] getMatchIds()
	{
		int[] result;
		int[] order = Utils.sortOrder(matchCount, this);
		result = new int[matchCount];
		for (int i = 0; i < matchCount; i++)
			result[i] = matchIds[order[i]];
		return result;
	}

	public final int compare(int i, int j)
	{
		int a = matchKeys[i];
		int b = matchKeys[j];
		if (a > b)
			return 1;
		if (a < b)
			return -1;
		return 0;
	}
};
