/*
 * Holds the agent's fixed name and one shared instance.
 */
package com.welrevio.enfermeira.data;

/** Dados fixos do agente. */
public final class Agente {
    private Agente() {}

    public static final String NOME = "Celeste";
    public static final Agente INSTANCE = new Agente();
}
