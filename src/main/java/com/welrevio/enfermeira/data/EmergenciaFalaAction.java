package com.welrevio.enfermeira.data;

import com.welrevio.enfermeira.VoiceService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class EmergenciaFalaAction implements Function0 {
    public final int classId;

    public EmergenciaFalaAction(int i) {
        this.classId = i;
    }

    @Override
    public final Object invoke() {
        // The two callbacks that Emergencia.acionar hands to ConferenciaFamilia.iniciar: id 0
        // pauses the assistant's voice for the call, every other id, not just 1, resumes it.
        VoiceService svc = VoiceService.Companion.getInstancia();
        if (svc != null) svc.pausarParaChamadaFamilia(this.classId == 0);
        return Unit.INSTANCE;
    }
}
