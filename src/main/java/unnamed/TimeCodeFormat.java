/*
 * Formats a decoded row of type 84 and throws NotFoundException.INSTANCE for any other type. It
 * appends the inherited fixed and numeric parts, then reads a 16-bit field from bit 68. Unless
 * that field is 38400, it appends the title in parentheses and the date as YYMMDD. appendPrefix
 * and getSubValue split firstAIdigits at 100000; for example, 312345 gives the prefix "(" + prefix
 * + "3)" and the sub value 12345.
 */
package unnamed;

public final class TimeCodeFormat extends BaseTimeCodeFormat {
  public final String title;
  public final String prefix;

  public TimeCodeFormat(BitArray row, String prefix, String title) {
    super(row);
    this.title = title;
    this.prefix = prefix;
  }

  @Override
  public String formatValue() throws NotFoundException {
    if (row.type != 84)  throw NotFoundException.INSTANCE;
    StringBuilder buf = new StringBuilder();
    appendFixed(buf, 8);
    appendNumeric(buf, 48, 20);
    int timeCode = BitReader.readBits(decoder.data, 68, 16);
    if (timeCode != 38400) {
      buf.append('(');
      buf.append(title);
      buf.append(')');
      // packed as (year * 12 + month - 1) * 32 + day
      int day   = timeCode % 32;
      int rest  = timeCode / 32;
      int month = rest % 12 + 1;
      int year  = rest / 12;
      if (year / 10 == 0) buf.append('0');
      buf.append(year);
      if (month / 10 == 0) buf.append('0');
      buf.append(month);
      if (day / 10 == 0) buf.append('0');
      buf.append(day);
    }
    return buf.toString();
  }

  @Override
  public void appendPrefix(StringBuilder buf, int firstAIdigits) {
    int split = firstAIdigits / 100000;
    buf.append('(');
    buf.append(prefix);
    buf.append(split);
    buf.append(')');
  }

  @Override
  public int getSubValue(int firstAIdigits) {
    return firstAIdigits % 100000;
  }
}
