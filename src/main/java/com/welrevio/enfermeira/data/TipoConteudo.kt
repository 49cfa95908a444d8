package com.welrevio.enfermeira.data

/** O que a Celeste oferece para conversar quando está tudo quieto. */
enum class TipoConteudo { HISTORIA, CLIMA, NOTICIA }
