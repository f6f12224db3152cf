/*
 * Shared state for the EULA actions: the dialog holder and a priority queue of pending state
 * codes.
 */
package com.symerex.client.connect.mobile;

import java.util.PriorityQueue;

import statemachine.BaseStateMachine;
import dialogs.DialogHolder;

public final class EulaStateMachine extends BaseStateMachine {
    public DialogHolder eulaDialog;
    public PriorityQueue<Integer> pendingStates;
}
