/*
 * Attaches InspectionDetailPresenter to a view with no inspection under way, waits for its load
 * signal, then checks that a resume makes the presenter call exitInspection.
 */
package com.renrorel.drive.modules.dvir.mvp.presenters;

import com.renrorel.drive.modules.dvir.data.DvirInspection;
import com.renrorel.drive.modules.dvir.models.DvirLocationModel;
import com.renrorel.drive.modules.dvir.mvp.views.InspectionDetailView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.Reference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.renrorel.drive.modules.dvir.DvirFixture.component;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InspectionDetailPresenterTest {

    /** With no inspection under way the load completes empty: the screen must close, not wait for ever. */
    @Test
    public void emptyLoadReleasesTheResumeWait() throws Exception {
        // The one-element array lets the anonymous view record that exitInspection was called.
        boolean[] exited = new boolean[1];
        InspectionDetailPresenter presenter = new InspectionDetailPresenter(component());
        // the presenter keeps its view weakly, as Mosby does: the test holds it as the screen would
        InspectionDetailView view = new InspectionDetailView() {
            public void displayLocations(List<DvirLocationModel> models) { }
            public void showLaterMenu(boolean display) { }
            public void exitInspection() { exited[0] = true; }
            public void displayTitle(String title) { }
            public void onCurrentLocation(DvirInspection inspection) { }
            public void enableCompleteInspection(boolean enabled) { }
        };
        presenter.attachView(view);
        // The load signal is awaited for up to 5 s before the resume, so onActivityResume runs
        // against a finished, empty load.
        assertTrue(presenter.loadCompleteSingal.await(5, TimeUnit.SECONDS));
        presenter.onActivityResume();
        assertTrue(exited[0]);
        // reachabilityFence keeps the view strongly reachable until after the assert, so the
        // presenter's weak reference cannot be cleared in the middle of the test.
        Reference.reachabilityFence(view);
    }
}
