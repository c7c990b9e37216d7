// Stand-in for com.plumillonforge.android.chipview.Chip (ChipView library, not served): one chip's data.
package com.plumillonforge.android.chipview;

public interface Chip {
    String getText();
}
