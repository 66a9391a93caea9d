/*
 * Dagger module that binds the token provider, the injectable service directory and the
 * certificate provider as singletons. The token provider and the certificate provider each build a
 * private Core360ServiceDirectory on an UnauthorizedServiceDirectoryRestClient. The injectable
 * directory instead uses a ServiceDirectoryRestClient built from the token provider.
 */
package com.renrorel.drive.modules.datasync;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class DataSyncJavaModuleLib {

    @Provides
    @Singleton
    public Core360TokenProvider provideCore360TokenProvider(Core360CertTokenProvider certProvider) {
        // Not the injected Core360ServiceDirectory: that binding itself needs a
        // Core360TokenProvider, so taking it here would make the two bindings depend on each
        // other.
        Core360ServiceDirectory serviceDirectory =
                new Core360ServiceDirectory(new UnauthorizedServiceDirectoryRestClient());
        return new Core360TokenProviderImpl(serviceDirectory, certProvider);
    }

    @Provides
    @Singleton
    public Core360ServiceDirectory provideCore360ServiceDirectory(
            Core360TokenProvider tokenProvider) {
        return new Core360ServiceDirectory(new ServiceDirectoryRestClient(tokenProvider));
    }

    @Provides
    @Singleton
    public Core360CertTokenProvider provideCore360CertTokenProvider() {
        Core360ServiceDirectory serviceDirectory =
                new Core360ServiceDirectory(new UnauthorizedServiceDirectoryRestClient());
        return new Core360CertTokenProvider(serviceDirectory);
    }
}
