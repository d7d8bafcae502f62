/*
 * Deferred justification: running it calls stretchAll on owner with a fixed amount and offset 0.
 */
package app.layout;

final class ShiftTask implements Runnable {
    private double amount;
    private Segment owner;

    ShiftTask(final Segment owner, final double amount) {
        this.owner = owner;
        this.amount = amount;
    }

    @Override
    public final void run() {
        owner.stretchAll(amount, 0.0);
    }
}
