/*
 * Starts ACRA crash reporting and tags each report with two custom values before the parent
 * application starts.
 */
package com.mivorio.dev64253.app181423;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
    customReportContent = { ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA, ReportField.STACK_TRACE },
    formKey="YOUR_FORM_KEY"
)
public class MivorioAcraApplication extends AirBopApplication {

    @Override
    public void onCreate(){
        // Runs before super.onCreate, so crashes in the parent's startup are reported.
        ACRA.init(this);

        ErrorReporter.getInstance().putCustomData("v", "2.3.1");
        ErrorReporter.getInstance().putCustomData("p", "com.mivorio.dev64253.app181423");

        super.onCreate();
    }

}
