package unnamed;

public final class ParsedInstant implements InstantComponents {
    public int nanos;

    public long seconds;

    /**
     * Seconds outside the MIN..MAX epoch range throw. After the nanos are added, the result is
     * clamped to MIN or MAX instead of throwing.
     */
    @Override
    public final InstantValue toInstant() {
        long j = this.seconds;
        InstantValue min = InstantValue.MIN;
        if (j >= min.epochSeconds) {
            InstantValue max = InstantValue.MAX;
            if (j <= max.epochSeconds) {
                // Floor division of nanos into whole seconds. Nanos -1 carries -1 s and leaves a
                // remainder of 999,999,999, so 10 s with -1 ns yields 9 s and 999,999,999 ns.
                long j2 = this.nanos;
                long j3 = 1000000000L;
                long j4 = j2 / j3;
                if ((j2 ^ j3) < 0L && j4 * j3 != j2) {
                    j4--;
                }
                long j5 = j + j4;
                // Signed overflow of seconds plus carry saturates to MAX for positive seconds and
                // to MIN otherwise.
                if ((j ^ j5) < 0L && (j4 ^ j) >= 0L) {
                    if (j > 0L) {
                        return max;
                    }
                } else if (j5 >= -31557014167219200L) {

                    if (j5 > 31556889864403199L) {
                        return max;
                    }
                    long remainder = j2 % j3;
                    // Floor modulo: moves a negative remainder into [0, 1e9).
                    return new InstantValue((int) (remainder + (((remainder ^ j3) & (-remainder | remainder)) >> 63 & j3)), j5);
                }
                return min;
            }
        }

        // Reached only for seconds outside the representable range.
        StringBuilder sb = new StringBuilder();
        sb.append("The parsed date is outside the range representable by Instant (Unix epoch second ");
        sb.append(this.seconds);
        sb.append(')');
        throw new DateTimeFormatError(sb.toString());
    }
}
