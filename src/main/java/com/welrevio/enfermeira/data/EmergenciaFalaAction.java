package com.welrevio.enfermeira.data;

import unnamed.ActionCallback;

public final class EmergenciaFalaAction implements ActionCallback {
    public final int classId;

    public EmergenciaFalaAction(int i) {
        this.classId = i;
    }

    @Override
    public final Object invoke() {
        // Only id 0 runs the completion handler. Every other id, not just 1, runs the failure
        // handler.
        switch (this.classId) {
            case 0:
                return Emergencia$acionar$1$fala$1.aoConcluirFala();
            default:
                return Emergencia$acionar$1$fala$1.aoFalharFala();
        }
    }
}
