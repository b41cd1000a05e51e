package com.e1c.g5rt.xbsl.language;

import org.eclipse.emf.ecore.EPackage;

import com.e1c.g5rt.xbsl.language.model.ModelPackage;
import com.google.inject.Injector;

/** Standalone setup of the language (Xtext generates this file only where it is missing). */
public class BslStandaloneSetup extends BslStandaloneSetupGenerated {

    @Override
    public Injector createInjectorAndDoEMFRegistration() {
        // the grammar imports the Ecore model, so the generated setup doesn't register it
        EPackage.Registry.INSTANCE.putIfAbsent(ModelPackage.eNS_URI, ModelPackage.eINSTANCE);
        // The model is registered before the injector is built. putIfAbsent keeps an earlier
        // registration, so running the setup twice changes nothing.
        return super.createInjectorAndDoEMFRegistration();
    }
}
