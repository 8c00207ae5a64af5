/*
 * Declares the Dagger graph that fills MainActivity's injected members, with one module whose
 * provider reads the toggle from LibCore.
 */
package com.calteto.syrifen_kernel.dagger;

import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.toggles.GlobalAppToggle;
import com.calteto.syrifen_kernel.ui.activities.MainActivity;

import dagger.Component;
import dagger.Module;
import dagger.Provides;

@Component(modules = AppComponent.AppModule.class)
public interface AppComponent {

    void inject(MainActivity activity);

    /**
     * Hands out the one GlobalAppToggle that LibCore keeps, so banner position and counter outlive
     * a screen.
     */
    @Module
    class AppModule {
        /**
         * Unscoped, yet each call returns the same object LibCore holds; it throws
         * NullPointerException if initCore has not run.
         */
        @Provides
        static GlobalAppToggle provideGlobalAppToggle() {
            return LibCore.getCore().getGlobalAppToggle();
        }
    }
}
