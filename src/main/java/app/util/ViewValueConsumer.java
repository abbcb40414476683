package app.util;

import java.util.function.Consumer;

public final class ViewValueConsumer implements Consumer {
    /**
     * Selects the setter: 0 sets the text, 1 the checked state,
     * any other value the flag.
     */
    public final int kind;
    public final ValueView target;

    public ViewValueConsumer(ValueView target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object v) {
        switch (kind) {
            case 0:
                target.setText((String) v);
                break;
            case 1:
                target.setChecked((Boolean) v);
                break;
            default:
                target.setFlag((Integer) v);
        }
    }
}
