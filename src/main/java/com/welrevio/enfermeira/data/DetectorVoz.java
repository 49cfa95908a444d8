/*
 * Estimates the probability of human speech in 16 kHz PCM16 audio with the Silero VAD ONNX model.
 * The constructor copies the model out of the assets into app storage and opens a single-threaded
 * session. If any step fails, the session stays null and analysis returns -1. analisar turns
 * samples into floats, gathers them into 512-sample frames and puts the previous 64-sample tail in
 * front of each. rodar then runs the network and keeps its recurrent state, so audio must arrive
 * in order across calls until reiniciar clears it.
 */
package com.welrevio.enfermeira.data;

import ai.onnxruntime.OnnxTensor;
import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtSession;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.LongBuffer;
import java.util.Arrays;

import unnamed.LogUtils;
import unnamed.StreamUtils;
import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Detector de VOZ HUMANA com a rede Silero VAD (ONNX).
 */
public final class DetectorVoz {
    private static final String TAG="CELESTE_VOZ";
    private static final int QUADRO=512, CONTEXTO=64;
    private final OrtEnvironment ambiente; private final OrtSession sessao;
    /**
     * estado is the recurrent network state, shaped {2,1,128} (256 floats), and contexto holds the
     * last 64 samples of the previous frame.
     */
    private final float[] estado=new float[2*1*128], contexto=new float[CONTEXTO];
    private final float[] pendentes=new float[QUADRO], entrada=new float[CONTEXTO+QUADRO];
    /**
     * nPendentes carries a partial frame from one call to the next; probabilidade is volatile so
     * other threads can read the latest value.
     */
    private int nPendentes=0; private volatile float probabilidade=-1f;

    public DetectorVoz(Context ctx){
        OrtEnvironment amb=null; OrtSession sess=null;
        try{
            OrtEnvironment env=OrtEnvironment.getEnvironment();
            File modelo=new File(ctx.getFilesDir(),"silero_vad.onnx");
            byte[] bytes;
            try(InputStream in=ctx.getAssets().open("models/silero_vad.onnx")){
                try(ByteArrayOutputStream bos=new ByteArrayOutputStream(Math.max(8192,in.available()))){ StreamUtils.copiar(in,bos); bytes=bos.toByteArray(); }
            }
            // só regrava o modelo quando o tamanho do arquivo difere do asset
            if(modelo.length()!=bytes.length) try(FileOutputStream fos=new FileOutputStream(modelo)){ fos.write(bytes); }
            OrtSession.SessionOptions opts=new OrtSession.SessionOptions();
            opts.setIntraOpNumThreads(1); opts.setInterOpNumThreads(1);   // leve: roda a cada quadro
            opts.setOptimizationLevel(OrtSession.SessionOptions.OptLevel.NO_OPT);
            amb=env;
            sess=amb.createSession(modelo.getAbsolutePath(),opts);
            Log.i(TAG,"Detector de voz (Silero) pronto");
        }catch(Exception e){ LogUtils.w("Detector de voz indisponível (decide só pelo volume): ",e.getMessage(),TAG); }
        // If createSession throws, amb may already be set while sess stays null, so analisar
        // checks both fields.
        ambiente=amb; sessao=sess;
    }

    /**
     * Probabilidade de voz da fala capturada (0..1, a maior entre os quadros completos; sem quadro
     * completo, a última medida). -1 se o modelo não carregou.
     */
    public float analisar(byte[] pcm16k, int len){
        if(sessao==null||ambiente==null) return -1f;
        float max=-1f;
        // The test i+1<len skips an odd trailing byte; for example, 1024 bytes yield exactly 512
        // samples, one full frame.
        for(int i=0;i+1<len;i+=2){
            // Little-endian: the low byte is masked and the high byte shifted keeps the sign, so
            // bytes 0x00,0x80 give -32768, scaled to -1.0.
            short s=(short)((pcm16k[i]&0xff)|(pcm16k[i+1]<<8));

            pendentes[nPendentes++]=s/32768f;
            if(nPendentes==QUADRO){
                nPendentes=0;
                System.arraycopy(contexto,0,entrada,0,CONTEXTO);
                System.arraycopy(pendentes,0,entrada,CONTEXTO,QUADRO);
                // This runs after the old context has been copied into entrada, because it
                // overwrites contexto with this frame's tail.
                System.arraycopy(pendentes,QUADRO-CONTEXTO,contexto,0,CONTEXTO);
                float prob=rodar(ambiente,sessao);
                if(prob>max) max=prob;
            }
        }
        // For example, 300 bytes (150 samples) with no pending samples complete no frame, so the
        // previous measure is returned unchanged.
        float retorno=max>=0?max:probabilidade; // janela incompleta → mantém a última medida
        if(max>=0) probabilidade=max;
        return retorno;
    }

    private float rodar(OrtEnvironment amb, OrtSession sess){
        try(OnnxTensor in0=OnnxTensor.createTensor(amb,FloatBuffer.wrap(entrada),new long[]{1,CONTEXTO+QUADRO});
            OnnxTensor st=OnnxTensor.createTensor(amb,FloatBuffer.wrap(estado),new long[]{2,1,128});
            OnnxTensor sr=OnnxTensor.createTensor(amb,LongBuffer.wrap(new long[]{16000}),new long[]{})){
            try(OrtSession.Result res=sess.run(MapsKt.mapOf(new Pair("input",in0),new Pair("state",st),new Pair("sr",sr)))){
                // Output 0 is the speech probability. Output 1 is the new state, flattened in
                // order into estado for the next frame. On an exception estado keeps its old value
                // and -1 is returned.
                float prob=((float[][])res.get(0).getValue())[0][0];
                float[][][] nst=(float[][][])res.get(1).getValue(); int k=0;
                for(float[][] a:nst) for(float[] b:a) for(float v:b) estado[k++]=v;
                return prob;
            }
        }catch(Exception e){ LogUtils.w("Falha no detector de voz: ",e.getMessage(),TAG); return -1f; }
    }

    /** Zera o estado da rede, o contexto e o quadro pendente. */
    public void reiniciar(){ Arrays.fill(estado,0); Arrays.fill(contexto,0); nPendentes=0; }

    public float getProbabilidade(){ return probabilidade; }
    public boolean getAtivo(){ return sessao!=null; }
}
