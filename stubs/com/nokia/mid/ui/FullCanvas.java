// Stand-in for the device's Nokia UI API class com.nokia.mid.ui.FullCanvas,
// which no registry serves: a plain Canvas that goes full screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
