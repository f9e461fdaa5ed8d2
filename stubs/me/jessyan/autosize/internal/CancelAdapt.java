// Stand-in for the AndroidAutoSize library's marker (me.jessyan.autosize.internal), which is not
// served here: an activity that implements it is left out of density adaptation.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
