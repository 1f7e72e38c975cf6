package com.garnedor.intellinectsschool.stxaviers.testing;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the app by hand under Robolectric, its host here (README: "Start the app"); with a JSON
 * file named, runs the tracking library's example on it instead (LibraryExample).
 */
public class Launcher {

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("example.input", args[0]);
        }
        Result result = JUnitCore.runClasses(args.length > 0 ? LibraryExample.class : AppSession.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
