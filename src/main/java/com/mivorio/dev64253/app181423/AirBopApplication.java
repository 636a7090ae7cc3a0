package com.mivorio.dev64253.app181423;

import android.app.Application;

/**
 * Stand-in for AirBop push registration, which needs Google's push service and
 * AirBop's server: a plain Application.
 */
public class AirBopApplication extends Application {
}
