/*
 * Holds one parsed command: its operands in read order, stored as Integer or Double, and an
 * operator number. getOperand truncates a real toward zero, so 2.5 reads as 2.
 */
package font;

import java.util.ArrayList;

public final class CharStringCommand {
    private ArrayList operands;
    private int operator;

    public CharStringCommand() {
        this.operands = new ArrayList();
    }

    public final void setOperator(final int operator) {
        this.operator = operator;
    }

    public final int getOperator() {
        return this.operator;
    }

    public final void addInt(final int i) {
        this.operands.add(i);
    }

    public final void addReal(final double d) {
        this.operands.add(d);
    }

    public final int getOperand(final int n) {
        return ((Number) this.operands.get(n)).intValue();
    }
}
