/*
 * Adds nothing to BaseActivity; the tests expect it to open when the token expires.
 */
package com.taltanix.daijia.driver.cdyingmingsjdaijia.view;

public class LoginActivity extends BaseActivity {
}
