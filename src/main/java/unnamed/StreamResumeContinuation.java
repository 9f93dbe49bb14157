package unnamed;

import java.util.Iterator;

public final class StreamResumeContinuation extends BaseContinuation {
    public final PhoneDataRepository channel;
    public FastbootClient client;
    public Iterator fastbootPartitionBlocks;
    public int index;
    public Object rebootResponse;
    public long remaining;
    public String situation;
    public int state;

    public StreamResumeContinuation(PhoneDataRepository phoneDataRepository, BaseContinuation continuation) {
        super(continuation);
        this.channel = phoneDataRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws FastbootException {
        this.rebootResponse = obj;
        // The sign bit marks a resumed call, so waitForFastbootDevice continues from state using
        // rebootResponse. It does not start a new wait.
        this.state |= Integer.MIN_VALUE;
        return this.channel.waitForFastbootDevice(null, 0L, this);
    }
}
