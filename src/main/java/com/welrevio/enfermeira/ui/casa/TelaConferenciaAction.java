package com.welrevio.enfermeira.ui.casa;

import kotlin.jvm.functions.Function0;

public final class TelaConferenciaAction implements Function0 {
    public final int classId;

    public TelaConferenciaAction(int i) {
        this.classId = i;
    }

    @Override
    public final Object invoke() {
        // Only id 0 pauses the voice. Any other id, not just 1, resumes it.
        switch (this.classId) {
            case 0:
                return TelaInicialIdosoKt$TelaConferencia$1$1.pausarVozChamadaFamilia();
            default:
                return TelaInicialIdosoKt$TelaConferencia$1$1.retomarVozChamadaFamilia();
        }
    }
}
