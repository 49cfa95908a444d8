package com.welrevio.enfermeira.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.ranges.RangesKt;
import java.util.ArrayDeque;
import kotlin.collections.CollectionsKt;

/**
 * Cancelamento de eco que APRENDE o próprio atraso e ganho do eco.
 *
 * Uma calibração curta toca um bipe conhecido, grava o mic e alinha a referência com o mic
 * gravado (correlação cruzada). Resulta num atraso e num ganho de eco, que ficam salvos.
 */
public final class EcoAdaptativo {

    public static final EcoAdaptativo INSTANCE=new EcoAdaptativo();

    private EcoAdaptativo(){}

    /** RMS do que saiu pelo alto-falante, com o instante em que saiu. */
    private static final ArrayDeque<Pair<Long,Double>> saida=new ArrayDeque<>();
    /** Bipe de calibração reduzido. Vazio até a primeira calibração. */
    private static short[] referencia=new short[0];
    /** Atraso e ganho do eco em vigor; começam no chute e a calibração os instala. */
    private static volatile int atrasoMs=550; private static volatile double ganho=0.50;

    /** Lê os valores aprendidos numa execução anterior. */
    public void inicializar(Context c){
        prefs=c.getSharedPreferences("celeste_eco",Context.MODE_PRIVATE);
        atrasoMs=prefs.getInt("atraso_ms",atrasoMs); ganho=prefs.getFloat("ganho",(float)ganho);
    }
    private static SharedPreferences prefs;

    /** Consome o bipe que o app gerou, para usar como referência alinhável. */
    public void iniciarCalibracao(byte[] bipePcm16){
        if(SystemClock.elapsedRealtime()<calibrandoAte) return; // já calibrando
        // PCM16 → 1/3 da taxa pela média de 3 amostras consecutivas
        short[] porAmostra=new short[bipePcm16.length/2];
        for(int i=0;i<porAmostra.length;i++) porAmostra[i]=(short)((bipePcm16[2*i]&0xFF)|(bipePcm16[2*i+1]<<8));
        short[] r=new short[porAmostra.length/3];
        // Averages groups of 3 samples and drops the remainder; for example, 301 samples give 100.
        for(int i=0;i<r.length;i++) r[i]=(short)((porAmostra[3*i]+porAmostra[3*i+1]+porAmostra[3*i+2])/3);
        // Clears the old frames before moving calibrandoAte, so adicionarMic only keeps frames
        // from this window.
        referencia=r; synchronized(gravados){ gravados.clear(); } inicioPlim=SystemClock.elapsedRealtime(); calibrandoAte=inicioPlim+JANELA_CALIBRACAO_MS;
        Thread t=new Thread(EcoAdaptativo::executarCalibracao,"celeste-calibracao");
        t.setDaemon(true);
        t.start();
    }
    private static long inicioPlim;

    /** Maior RMS que saiu pelo alto-falante desde (atraso + 300 ms) atrás; 0 se nada saiu. */
    public double referenciaRecente(){
        // With the default 550 ms delay, only output from the last 850 ms counts.
        long agora=SystemClock.elapsedRealtime()-(atrasoMs+300); double m=0;
        synchronized(saida){ for(Pair<Long,Double> q:saida) if(q.getFirst()>=agora&&q.getSecond()>m) m=q.getSecond(); }
        return m;
    }

    /** Registra o RMS de um quadro que vai ao alto-falante (guarda os 120 mais recentes). */
    public void registrarSaida(byte[] pcm24k){
        double rms=rms(pcm24k,pcm24k.length);
        synchronized(saida){ saida.addLast(new Pair<>(SystemClock.elapsedRealtime(),rms)); while(saida.size()>120)saida.removeFirst(); }
    }

    /** Quadro do mic (PCM16 estéreo); só é guardado durante a calibração. */
    public void adicionarMic(byte[] stereo16k,int len){
        if(SystemClock.elapsedRealtime()>=calibrandoAte) return; // só guarda o mic durante a calibração
        // estéreo → mono pela média de L e R. Guarda o quadro com o instante.
        int n=len/4; short[] q=new short[n];
        // Each frame is 4 bytes (L then R). Summing as int avoids short overflow.
        for(int i=0;i<n;i++){ int b=i*4; short L=(short)((stereo16k[b]&0xFF)|(stereo16k[b+1]<<8)); short R=(short)((stereo16k[b+2]&0xFF)|(stereo16k[b+3]<<8)); q[i]=(short)((L+R)/2); }
        synchronized(gravados) { gravados.add(new Pair<>(SystemClock.elapsedRealtime(), q)); }
    }
    private static final ArrayList<Pair<Long,short[]>> gravados=new ArrayList<>();
    private static volatile long calibrandoAte;
    private static final int TAXA=8000; private static final long JANELA_CALIBRACAO_MS=1600; private static final int ATRASO_MAXIMO_MS=1200;

    private static void executarCalibracao(){
        // Waits 100 ms past the window so frames still in flight can arrive.
        try{ Thread.sleep(JANELA_CALIBRACAO_MS+100); }catch(InterruptedException e){ throw new RuntimeException(e); }
        ArrayList<Pair<Long,short[]>> qs;
        synchronized(gravados){ qs=new ArrayList<>(gravados); gravados.clear(); }
        short[] referencia=EcoAdaptativo.referencia;
        if(qs.isEmpty()||referencia.length==0) return;
        // junta os quadros gravados em um fluxo; t0 = início do primeiro quadro gravado
        int total=0; for(Pair<Long,short[]> q:qs) total+=q.getSecond().length;
        // Start of the first frame is its timestamp minus its duration; for example, 160 samples
        // equal 20 ms.
        long t0=CollectionsKt.first(qs).getFirst()-(CollectionsKt.first(qs).getSecond().length*1000L/TAXA);
        // Milliseconds converted to 8 kHz samples; for example, 100 ms gives 800.
        int offsetIni=(int)((t0-inicioPlim)*TAXA/1000); // atraso conhecido até o início desta janela
        short[] mic=new short[total]; int p=0; for(Pair<Long,short[]> q:qs){ System.arraycopy(q.getSecond(),0,mic,p,q.getSecond().length); p+=q.getSecond().length; }

        // 1) melhor ALINHAMENTO da referência na janela (1200 ms) → atraso. Corre a referência sobre o mic.
        int rangeLag=Math.min(TAXA*ATRASO_MAXIMO_MS/1000,total-referencia.length);
        if(rangeLag<=0) return;
        int melhorLag=0; double melhorCorr=0;
        // Uses every second sample to halve the work. The absolute value also accepts an inverted
        // echo.
        for(int s=0;s<rangeLag;s++){ double c=0; for(int i=0;i<referencia.length;i+=2) c+=(double)referencia[i]*mic[s+i]; if(Math.abs(c)>melhorCorr){ melhorCorr=Math.abs(c); melhorLag=s; } }
        // 2) CONFIANÇA = correlação NORMALIZADA, na MESMA posição do lag.
        double nr=0; for(int i=0;i<referencia.length;i+=2) nr+=(double)referencia[i]*referencia[i];
        double nm=0; for(int i=melhorLag;i<melhorLag+referencia.length;i+=2) nm+=(double)mic[i]*mic[i];
        double raizRef=Math.sqrt(nr), raizMic=Math.sqrt(nm);
        // Zero when either signal has no energy. Otherwise at most 1, since both sums use the same
        // samples.
        double confianca=(raizRef>0&&raizMic>0)?melhorCorr/(raizRef*raizMic):0;
        // For example, 4000 samples at 8 kHz give 500 ms.
        int atraso=(melhorLag+offsetIni)*1000/TAXA;

        // 3) Se a medição é fraca OU fora da faixa sensata, mantém o atraso e o ganho atuais.
        boolean debil=confianca<DEBIL_NORM;
        boolean absurdo=(atraso<30||atraso>ATRASO_MAXIMO_MS);
        if(debil||absurdo){
            Log.i(TAG,"EcoAdaptativo: medição fraca (confiança "+String.format("%.2f",confianca)+"); mantendo "+atrasoMs+" ms");
            return;
        }
        // 4) GANHO do eco: RMS(mic na janela alinhada)/RMS(ref).
        double ganho=RangesKt.coerceIn(raizMic/raizRef,0.05,3.0);
        atrasoMs=atraso; EcoAdaptativo.ganho=ganho;
        // If inicializar was never called, the values apply only in memory.
        SharedPreferences pr=prefs; if(pr!=null) pr.edit().putInt("atraso_ms",atraso).putFloat("ganho",(float)ganho).apply();
        String estado=ganho<0.30?" -> pode ser interrompida enquanto fala":" -> eco forte: meio-duplex enquanto fala";
        Log.i(TAG,"EcoAdaptativo: atraso "+atraso+" ms, eco "+(int)(ganho*100)+"% (confiança "+String.format("%.2f",confianca)+")"+estado);
    }
    private static final String TAG="CELESTE";

    public int getAtrasoMs(){ return atrasoMs; }

    public double getGanho(){ return ganho; }

    /** Quanto tempo o eco ainda pode chegar: atraso + 250 ms, entre 400 e 1500 ms. */
    public long caudaEcoMs(){ return RangesKt.coerceIn(atrasoMs+250,400,1500); }

    /** Eco fraco (ganho abaixo de 0,3): o AEC do aparelho está cancelando. */
    public boolean aecEficaz(){ return ganho<0.30; }
    /** Confiança mínima da correlação normalizada para o alinhamento ser considerado medição real. */
    private static final double DEBIL_NORM=0.2;

    /** Referência mínima para que a medição ao vivo sirva para aprender o ganho. */
    private static final double REF_ESTAVEL=150;

    /**
     * Ajusta aos poucos o GANHO do eco com uma medição ao vivo: RMS do mic contra a referência
     * que saiu pelo alto-falante.
     */
    public void aprender(double rmsMic,double referenciaAlvo){
        if(referenciaAlvo<REF_ESTAVEL) return; // referência fraca demais para comparar
        double estimativa=Math.max(ganho*referenciaAlvo,50.0);
        // Written as a negation so that NaN is rejected too.
        if(!(rmsMic<estimativa*3)) return; // muito acima do estimado = eco não é o dominante
        // Moves 5% toward the measured ratio, capped at 3. For example, a gain of 0.5 and a ratio
        // of 1.5 give 0.55.
        ganho+=0.05*(Math.min(rmsMic/referenciaAlvo,3.0)-ganho);
    }

    /** RMS de 16 bits LE. */
    private double rms(byte[] p,int len){ double s=0; for(int i=0;i+1<len;i+=2){ double v=(short)((p[i]&0xFF)|(p[i+1]<<8)); s+=v*v; } return len/2>0? Math.sqrt(s/(len/2)):0; }
}
