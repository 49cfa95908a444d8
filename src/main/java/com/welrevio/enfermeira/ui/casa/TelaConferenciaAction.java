/*
 * A zero-argument callback whose id picks its action: id 0 pauses the assistant's voice for a
 * family conference call through TelaConferenciaChamada.Companion, and any other id resumes it.
 */
package com.welrevio.enfermeira.ui.casa;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TelaConferenciaAction implements Function0<Unit> {
    public final int classId;

    public TelaConferenciaAction(int i) {
        this.classId = i;
    }

    @Override
    public final Unit invoke() {
        switch (this.classId) {
            case 0:
                TelaConferenciaChamada.Companion.pausarVozChamadaFamilia();
                break;
            default:
                TelaConferenciaChamada.Companion.retomarVozChamadaFamilia();
        }
        return Unit.INSTANCE;
    }
}
