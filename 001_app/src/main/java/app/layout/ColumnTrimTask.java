/*
 * Deferred step that, when run, trims the column's start using elements 2 and 3 of the break
 * array.
 */
package app.layout;

final class ColumnTrimTask implements Runnable {
    private ColumnBox target;
    private int[] args;

    ColumnTrimTask(LayoutPass pass, ColumnBox column, int[] breaks) {
        this.target = column;
        this.args = breaks;
    }

    @Override
    public final void run() {
        this.target.trimStart(this.args[2], this.args[3]);
    }
}
