/*
 * Declares a single accessor through which an implementer hands out an Android Bundle.
 */
package com.zalmetec.radteamsdk.commons;

import android.os.Bundle;

public interface ISdkBundle {
    Bundle getBundle();
}
