package com.garnedor.intellinectsschool.stxaviers.testing;

import com.garnedor.intellinectsschool.stxaviers.activities.HomeActivity;
import com.garnedor.intellinectsschool.stxaviers.activities.LoginActivity;
import com.garnedor.intellinectsschool.stxaviers.activities.NewSecureLoginActivity;
import com.garnedor.intellinectsschool.stxaviers.activities.SelectChildActivity;
import com.garnedor.intellinectsschool.stxaviers.activities.TermsAndConditionsActivity;

/**
 * The seed's parents (stubs/servers/seed/parents.json) and the way a parent reaches the app's
 * screens: through Home, registration, login, the terms and the child list, as on the phone.
 */
public final class School {
    public static final String PARENT_A = "9811100001";
    public static final String PASSWORD_A = "Mehta4821";
    public static final String PARENT_B = "9811100002";
    public static final String PASSWORD_B = "Fern7305";

    private School() {
    }

    /** Home, logged out, after the parent has allowed the app's permissions. */
    public static Phone home() {
        Host.grantPermissions();
        Phone phone = new Phone();
        phone.start(HomeActivity.class);
        Host.waitForNetwork();
        return phone;
    }

    /** Registers this phone for the number from Home: the login screen. */
    public static Phone registered(String mobile) {
        Phone phone = home();
        phone.tap("Register");
        phone.type("Mobile number", mobile);
        phone.tap("Register");
        phone.waitFor(LoginActivity.class);
        return phone;
    }

    /** Registers this phone for the number and logs in: the terms screen. */
    public static Phone loggedIn(String mobile, String password) {
        Phone phone = registered(mobile);
        phone.type("Password", password);
        phone.tap("Login");
        phone.waitFor(TermsAndConditionsActivity.class);
        return phone;
    }

    /** Logs in, accepts the terms and picks the child: that child's dashboard, its data fetched. */
    public static Phone dashboard(String mobile, String password, String child) {
        Phone phone = loggedIn(mobile, password);
        phone.tap("I accept the terms and conditions");
        phone.waitFor(SelectChildActivity.class);
        phone.tap(child);
        phone.waitFor(NewSecureLoginActivity.class);
        Host.waitForNetwork();
        phone.follow();
        return phone;
    }
}
