/*
 * Registers the swing analysis native module with React Native and adds no native views.
 */
package com.calvoto.ggdr.swinganalysis;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class SwingAnalysisPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // One module per React context: the calls that open the swing analysis screens.
        return Collections.singletonList(new SwingAnalysisModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No custom native UI components are exposed, only module methods.
        return Collections.emptyList();
    }
}
