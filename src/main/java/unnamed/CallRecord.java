package unnamed;

/**
 * One call-log entry as a backup snapshot stores it; CallEntrySerializer reads and writes it.
 */
public final class CallRecord {
    public String number;
    public long date;
    public long duration;
    public int type;
    public String name;
}
