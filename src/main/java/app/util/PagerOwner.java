package app.util;

/** Holds the pager that PreviousPageListener turns back. */
public class PagerOwner {
    public PagerView pager;
}
