package com.garnedor.intellinectsschool.stxaviers.models

/**
 * One entry of the login reply's user.userRegisteredDevice list; Gson fills a User with these and
 * nothing in the app reads their fields.
 */
class UserDevice
