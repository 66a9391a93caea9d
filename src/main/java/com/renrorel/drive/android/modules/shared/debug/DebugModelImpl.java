/*
 * Composite DebugModel that forwards startDebugging and stopDebugging to every model in its list.
 * That list holds only the EldDebugModel given to the constructor. Debugging starts as soon as the
 * object is built.
 */
package com.renrorel.drive.android.modules.shared.debug;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.eld.models.debug.EldDebugModel;
import com.renrorel.drive.modules.shared.models.DebugModel;

import java.util.ArrayList;
import java.util.List;

public class DebugModelImpl implements DebugModel {
    
    private List<DebugModel> debugModelList = new ArrayList<>();
    private final EldDebugModel eldDebugModel;
    
    public DebugModelImpl(EldDebugModel eldDebugModel) {
        this.eldDebugModel = eldDebugModel;
        // The model must be in the list before startDebugging runs, or the start call would reach
        // nothing.
        addDebugModel(eldDebugModel);
        startDebugging();
    }
    
    private void addDebugModel(DebugModel debugModel) {
        debugModelList.add(debugModel);
    }

    @Override
    public void startDebugging() {
        CollectionHelper.each(debugModelList, DebugModel::startDebugging);
    }

    @Override
    public void stopDebugging() {
        CollectionHelper.each(debugModelList, DebugModel::stopDebugging);
    }
}
