// Stand-in for me.jessyan.autosize.internal.CancelAdapt (AndroidAutoSize, which no registry serves):
// the marker interface only; nothing here rescales screens. Small replacement, not the library.
package me.jessyan.autosize.internal;

/** Marks an activity or fragment whose screen is left at the system density. */
public interface CancelAdapt {
}
