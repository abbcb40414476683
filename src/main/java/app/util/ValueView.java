package app.util;

/** A view that takes a text, a checked state and a flag value. */
public interface ValueView {
    void setText(String text);

    void setChecked(boolean checked);

    void setFlag(int flag);
}
