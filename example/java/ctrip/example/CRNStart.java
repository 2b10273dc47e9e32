package ctrip.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: plays the script file given as the argument (see CRNScript) under Robolectric.
 */
public class CRNStart {
    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: CRNStart <script file>");
            System.exit(2);
        }
        System.setProperty("crn.script", args[0]);
        Result result = JUnitCore.runClasses(CRNScript.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
