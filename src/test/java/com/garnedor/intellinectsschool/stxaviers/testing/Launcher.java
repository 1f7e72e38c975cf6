package com.garnedor.intellinectsschool.stxaviers.testing;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** Starts the app by hand under Robolectric, its host here (README: "Start the app"). */
public class Launcher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppSession.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
