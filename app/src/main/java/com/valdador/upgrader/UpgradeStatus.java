package com.valdador.upgrader;

import com.valdador.upgrader.change.ChangeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Results of the changes executed by one upgrade run, in execution order.
 */
public class UpgradeStatus {

    private final List<ChangeResult> changeResults = new ArrayList<>();

    public void addChangeResult(ChangeResult changeResult) {
        changeResults.add(changeResult);
    }

    public List<ChangeResult> getChangeResults() {
        return changeResults;
    }

    @Override
    public String toString() {
        return "UpgradeStatus" + changeResults;
    }
}
