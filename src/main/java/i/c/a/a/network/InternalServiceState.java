/*
 * Value object combining a ServiceState state code with four nullable NR values taken from a
 * detector. Its equals and hashCode cover all five fields, with two nulls counting as equal, so
 * the service-state listener can tell a repeated reading from a change. toString lists the same
 * fields.
 */
package i.c.a.a.network;

public class InternalServiceState {

    public int state;
    /**
     * The four NR fields are boxed and may be null when a detector reports no value.
     */
    public Integer nrStatus;
    public Integer nrBearer;
    public Integer nrState;
    public Integer nrFrequencyRange;

    public InternalServiceState(int state, Integer status, Integer bearer, Integer nrState, Integer nrFrequencyRange) {
        this.state = state;
        this.nrStatus = status;
        this.nrBearer = bearer;
        this.nrState = nrState;
        this.nrFrequencyRange = nrFrequencyRange;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || InternalServiceState.class != o.getClass()) return false;

        InternalServiceState that = (InternalServiceState) o;

        // Null-safe comparison: null equals only null, so a field going from null to 0 counts as a
        // change.
        return state == that.state && (nrStatus != null ? nrStatus.equals(that.nrStatus) : that.nrStatus == null)
                && (nrState != null ? nrState.equals(that.nrState) : that.nrState == null) &&
                (nrFrequencyRange != null ? nrFrequencyRange.equals(that.nrFrequencyRange) : that.nrFrequencyRange == null) &&
                (nrBearer != null ? nrBearer.equals(that.nrBearer) : that.nrBearer == null);
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier hash over the same five fields equals compares, so equal objects
        // hash equally; null fields contribute 0.
        int result = state;
        result = 31 * result + (nrStatus != null ? nrStatus.hashCode() : 0);
        result = 31 * result + (nrBearer != null ? nrBearer.hashCode() : 0);
        result = 31 * result + (nrState != null ? nrState.hashCode() : 0);
        result = 31 * result + (nrFrequencyRange != null ? nrFrequencyRange.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "InternalServiceState{" +
                "state=" + state +
                ", nrStatus=" + nrStatus +
                ", nrBearer=" + nrBearer +
                ", nrState=" + nrState +
                ", nrFrequencyRange=" + nrFrequencyRange +
                '}';
    }
}
