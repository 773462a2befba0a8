/*
 * Login host view: shows either the MAP or the LAP login fragment.
 */
package com.elnovel.auth.ui;

import com.elnovel.ui.ContextBinder;

interface LoginView extends ContextBinder<LoginPresenter> {

    void showMapLogin(boolean authLaunch);

    void showLapLogin(boolean startedForResult);
}
