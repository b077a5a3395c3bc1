// Stand-in for the TopOn ad SDK (com.anythink.nativead.api): which views of a self-rendered ad are clickable (unused by the stand-in).
package com.anythink.nativead.api;

public class ATNativePrepareInfo {
}
