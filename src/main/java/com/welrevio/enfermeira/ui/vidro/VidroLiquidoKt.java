package com.welrevio.enfermeira.ui.vidro;

import android.graphics.RenderEffect;
import android.graphics.RuntimeShader;
import android.graphics.Shader;
import android.os.Build;

import androidx.compose.ui.layout.a;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.EmptyMarker;
import unnamed.StateFactory;
import unnamed.CompositeKeyUtils;
import unnamed.Shape;
import unnamed.PackedSize;
import unnamed.Stroke;
import unnamed.BrushFactory;
import unnamed.NodeSetter;
import unnamed.CompositionLocalMap;
import unnamed.ContentDrawScope;
import unnamed.ValueLambda;
import unnamed.StaticCompositionLocal;
import unnamed.Outline;
import unnamed.AndroidRenderEffect;
import unnamed.ActionCallback;
import unnamed.TextPair;
import unnamed.ComposerImpl;
import unnamed.IndexedLambda;
import unnamed.GraphicsLayerScope;
import unnamed.Color;
import unnamed.SemanticsModifierKt;
import unnamed.ModifierCompanion;
import unnamed.PackedOffset;
import unnamed.GlassDrawBlock;
import unnamed.CanvasUtils;
import unnamed.LayoutCoordinates;
import unnamed.LiquidEffect;
import unnamed.GraphicsLayerBlock;
import unnamed.ColorKt;
import unnamed.RangeUtils;
import unnamed.Modifier;
import unnamed.ComposableLambdaKt;
import unnamed.AnimationSpecKt;
import unnamed.UnitResult;
import unnamed.CompositionLocal;
import unnamed.DesfoqueLambda;
import unnamed.RenderEffectFactory;
import unnamed.Failure;
import unnamed.Brush;
import unnamed.MeasurePolicy;
import unnamed.ClipKt;
import unnamed.ShaderUniforms;
import unnamed.AnimateAsStateKt;
import unnamed.PressLambda;
import unnamed.AlignmentCompanion;
import unnamed.ComposeRenderEffect;
import unnamed.GraphicsLayerScopeImpl;
import unnamed.Updater;
import unnamed.TagLambda;
import unnamed.BoxKt;
import unnamed.UnaryFunction;
import unnamed.FundoVidroDefault;
import unnamed.RoundedCornersKt;
import unnamed.TestTagKt;
import unnamed.DrawScope;
import unnamed.State;
import unnamed.ComposeUiNodeSetters;
import unnamed.ComposeUiNode;
import unnamed.SemanticsPropertyReceiver;
import unnamed.BoxScope;
import unnamed.MutableInteractionSource;
import unnamed.BinaryFunction;
import unnamed.NodeFactory;
import unnamed.CamadaFundoUpdate;
import unnamed.AreaVidroUpdate;
import unnamed.ComposableSlot;
import unnamed.ComposerKt;
import unnamed.CanvasTransform;
import unnamed.ContentLambda;
import unnamed.ShaderApi;
import unnamed.MutableState;
import unnamed.GradientBrush;
import unnamed.Composer;
import unnamed.EqualityUtils;
import unnamed.ListFactory;
import unnamed.AlphaLambda;
import unnamed.VidroCallback;
import unnamed.BorderKt;
import unnamed.z31;
import unnamed.DrawScopeKt;
import unnamed.ScopeUpdateScope;

/**
 * Liquid-glass composables. AreaVidro records its coordinates into a FundoVidro and publishes it
 * through LocalFundoVidro. Each VidroLiquido inside redraws the slice of that background under
 * itself and runs it through blur and, from API 33, SHADER_LIQUIDO. Over that it paints a veil, a
 * glow and a specular border. In the shader, displacement fades to zero within 2px of every edge,
 * so 1px from the edge the shift is halved.
 */
public final class VidroLiquidoKt {
    // Shader AGSL da cápsula: refração na borda, aberração cromática e saturação.
    private static final String SHADER_LIQUIDO = "\nuniform shader content;\nuniform float2 tamanho;\nuniform float escala;      // displacementScale efetivo (px)\nuniform float aberracao;   // aberrationIntensity\nuniform float saturacao;   // 1.4 = 140%\n\nfloat passoSuave(float a, float b, float t) {\n    t = clamp((t - a) / (b - a), 0.0, 1.0);\n    return t * t * (3.0 - 2.0 * t);\n}\nfloat sdfRetangulo(float2 p, float largura, float altura, float raio) {\n    float2 q = abs(p) - float2(largura, altura) + raio;\n    return min(max(q.x, q.y), 0.0) + length(max(q, 0.0)) - raio;\n}\nfloat2 deslocamento(float2 px) {\n    float2 uv = px / tamanho;\n    float2 i = uv - 0.5;\n    float d = sdfRetangulo(i, 0.3, 0.2, 0.6);\n    float desl = passoSuave(0.8, 0.0, d - 0.15);\n    float esc = passoSuave(0.0, 1.0, desl);\n    float2 alvo = (i * esc + 0.5) * tamanho;\n    // some a menos de 2px da borda, como o edgeFactor do gerador\n    float borda = min(1.0, min(min(px.x, px.y), min(tamanho.x - px.x, tamanho.y - px.y)) / 2.0);\n    return (alvo - px) * borda;\n}\nhalf4 main(float2 px) {\n    float2 v = deslocamento(px);\n    // maxScale do gerador: o maior deslocamento do mapa (~0.31 do lado maior, no canto)\n    float n = max(max(tamanho.x, tamanho.y) * 0.31, 1.0);\n    float2 base = v / n * escala;\n    float2 pr = px + base;\n    float2 pg = px + base * (1.0 + aberracao * 0.05);\n    float2 pb = px + base * (1.0 + aberracao * 0.10);\n    half4 c = content.eval(pr);\n    c.g = content.eval(pg).g;\n    c.b = content.eval(pb).b;\n    half l = dot(c.rgb, half3(0.2126, 0.7152, 0.0722));\n    c.rgb = mix(half3(l), c.rgb, half(saturacao));\n    return c;\n}\n";
    private static final CompositionLocal LocalFundoVidro;

    static {
        FundoVidroDefault padrao = new FundoVidroDefault(14);
        LocalFundoVidro = new StaticCompositionLocal(padrao);
    }

    /**
     * Box that records its coordinates into fundo and draws fundo's desenhar block as its
     * background. It then provides fundo through LocalFundoVidro to conteudo. fundo and conteudo
     * must be non-null, since getClass() throws on null.
     */
    public static final void AreaVidro(FundoVidro fundo, Modifier modifier, ComposableSlot conteudo, Composer composer,
            int changed, int defaults) {
        fundo.getClass();
        conteudo.getClass();
        ComposerImpl impl = (ComposerImpl) composer;
        impl.W(487901603);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (impl.f(fundo) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        int semModifier = defaults & 2;
        if (semModifier != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x30) == 0) {
            dirty |= impl.f(modifier) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= impl.h(conteudo) ? 256 : 128;
        }
        // Same scheme for three parameters: 146 = 2 + 16 + 128. The second argument is false only
        // when fundo, modifier and conteudo all hold that value and bit 0 is clear.
        if (impl.N(dirty & 1, (dirty & 0x93) != 146)) {
            if (semModifier != 0) {
                modifier = ModifierCompanion.a;
            }
            int fundoFlags = dirty & 0xe;
            int fundoMudou = fundoFlags == 4 ? 1 : 0;
            // Each callback is created only when K() returns the empty marker or fundo's bits read
            // exactly 4. Otherwise the earlier callback, which captured the earlier fundo, is
            // reused.
            Object guardarCoords = impl.K();
            EmptyMarker vazio = ComposerKt.a;
            if (fundoMudou != 0 || guardarCoords == vazio) {
                guardarCoords = new VidroCallback(fundo, 0);
                impl.d0(guardarCoords);
            }
            Modifier posicionado = a.d(modifier, (UnaryFunction) guardarCoords);
            int fundoMudouDesenho = fundoFlags == 4 ? 1 : 0;
            Object desenho = impl.K();
            if (fundoMudouDesenho != 0 || desenho == vazio) {
                desenho = new VidroCallback(fundo, 1);
                impl.d0(desenho);
            }
            Modifier desenhado = androidx.compose.ui.draw.a.a(posicionado, (UnaryFunction) desenho);
            MeasurePolicy politica = BoxKt.d(AlignmentCompanion.f, false);
            int hashCode = Long.hashCode(impl.T);
            CompositionLocalMap locais = impl.l();
            Modifier materializado = RangeUtils.R(impl, desenhado);
            ComposeUiNode.c.getClass();
            NodeFactory fabrica = ComposeUiNodeSetters.b;
            impl.X();
            if (impl.S) {
                impl.k(fabrica);
            } else {
                impl.g0();
            }
            Updater.k(impl, ComposeUiNodeSetters.e, politica);
            Updater.k(impl, ComposeUiNodeSetters.d, locais);
            NodeSetter definirHash = ComposeUiNodeSetters.f;
            if (impl.S || !EqualityUtils.o(impl.K(), hashCode)) {
                CompositeKeyUtils.q(hashCode, impl, hashCode, definirHash);
            }
            Updater.k(impl, ComposeUiNodeSetters.c, materializado);
            // Disponibiliza o fundo para as cápsulas dentro da área
            ListFactory.c(LocalFundoVidro.a(fundo), ComposableLambdaKt.E(-782983191, new ContentLambda(15, conteudo), impl),
                    impl, 56);
            impl.p(true);
        } else {
            impl.Q();
        }
        Modifier modifierFinal = modifier;
        ScopeUpdateScope escopo = impl.r();
        if (escopo != null) {
            escopo.d = new AreaVidroUpdate(fundo, modifierFinal, conteudo, changed, defaults);
        }
    }

    private static final UnitResult AreaVidro$lambda$2$lambda$1(FundoVidro fundo, LayoutCoordinates coords) {
        coords.getClass();
        fundo.setCoords$app(coords);
        return UnitResult.a;
    }

    /**
     * fundo's desenhar block runs here at area size and again inside every capsule, translated and
     * clipped.
     */
    private static final UnitResult AreaVidro$lambda$4$lambda$3(FundoVidro fundo, DrawScope escopo) {
        escopo.getClass();
        fundo.getDesenhar().invoke(escopo);
        return UnitResult.a;
    }

    private static final UnitResult AreaVidro$lambda$6$lambda$5(ComposableSlot conteudo, BoxScope caixa,
            Composer composer, int changed) {
        boolean deveExecutar = (changed & 3) != 2;
        int forcar = changed & 1;
        ComposerImpl impl = (ComposerImpl) composer;
        if (impl.N(forcar, deveExecutar)) {
            conteudo.invoke(caixa, impl, 0);
        } else {
            impl.Q();
        }
        return UnitResult.a;
    }

    private static final UnitResult AreaVidro$lambda$7(FundoVidro fundo, Modifier modifier, ComposableSlot conteudo,
            int changed, int defaults, Composer composer, int flags) {
        // Re-entry after invalidation: bit 0 is set in changed before ListFactory.Z, and defaults
        // are passed through unchanged.
        AreaVidro(fundo, modifier, conteudo, composer, ListFactory.Z(changed | 1), defaults);
        return UnitResult.a;
    }

    /**
     * Draws the area's background under a capsule, shifted by the capsule's offset, on a graphics
     * layer that carries the effect from criarEfeito.
     */
    private static final void CamadaFundo(BoxScope caixa, FundoVidro fundo, ActionCallback posicao,
            ParametrosVidro parametros, Composer composer, int changed) {
        ComposerImpl impl = (ComposerImpl) composer;
        impl.W(-1404205227);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (impl.f(caixa) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= impl.f(fundo) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= impl.h(posicao) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            dirty |= impl.f(parametros) ? 2048 : 1024;
        }
        int um = 1;
        // Four groups: 2 + 16 + 128 + 1024 = 1170. Below, the effect is rebuilt only when the
        // parametros bits (0x1c00) read 2048. The draw block is rebuilt when posicao's bits
        // (0x380) read 256 or fundo's (0x70) read 32.
        if (impl.N(dirty & 1, (dirty & 0x493) != 1170)) {
            int parametrosMudou = (dirty & 0x1c00) == 2048 ? 1 : 0;
            Object lembrado = impl.K();
            EmptyMarker vazio = ComposerKt.a;
            if (parametrosMudou != 0 || lembrado == vazio) {
                lembrado = criarEfeito(parametros);
                impl.d0(lembrado);
            }
            UnaryFunction efeito = (UnaryFunction) lembrado;
            Modifier preenchido = caixa.b();
            boolean efeitoMudou = impl.f(efeito);
            Object camada = impl.K();
            if (efeitoMudou || camada == vazio) {
                camada = new GraphicsLayerBlock(efeito, 3);
                impl.d0(camada);
            }
            Modifier comCamada = androidx.compose.ui.graphics.a.a(preenchido, (UnaryFunction) camada);
            int desenhoMudou = ((dirty & 0x380) == 256 ? 1 : 0) | ((dirty & 0x70) != 32 ? 0 : um);
            Object desenho = impl.K();
            if (desenhoMudou != 0 || desenho == vazio) {
                desenho = new IndexedLambda(posicao, fundo, 22);
                impl.d0(desenho);
            }
            BoxKt.a(androidx.compose.ui.draw.a.a(comCamada, (UnaryFunction) desenho), impl, 0);
        } else {
            impl.Q();
        }
        ScopeUpdateScope escopo = impl.r();
        if (escopo != null) {
            escopo.d = new CamadaFundoUpdate(caixa, fundo, posicao, parametros, changed);
        }
    }

    /**
     * efeito is null below API 31, and then the layer gets no render effect. Otherwise the effect
     * is rebuilt on every run from the packed size in escopo.p, so the shader's tamanho follows
     * resizes.
     */
    private static final UnitResult CamadaFundo$lambda$29$lambda$28(UnaryFunction efeito, GraphicsLayerScope camada) {
        camada.getClass();
        GraphicsLayerScopeImpl escopo = (GraphicsLayerScopeImpl) camada;
        escopo.d(true);
        if (efeito != null) {
            long tamanho = escopo.p;
            escopo.f((ComposeRenderEffect) efeito.invoke(new PackedSize(tamanho)));
        }
        return UnitResult.a;
    }

    private static final UnitResult CamadaFundo$lambda$33$lambda$32(ActionCallback posicao, FundoVidro fundo,
            DrawScope escopo) {
        escopo.getClass();
        long offset = ((PackedOffset) posicao.invoke()).a;
        LayoutCoordinates coords = fundo.getCoords$app();
        long tamanho;
        if (coords != null) {
            // With the area's coordinates, the clip covers the whole area behind the capsule.
            // Before the area has stored them, the capsule's own size is used.
            tamanho = RangeUtils.e0(coords.m());
        } else {
            tamanho = escopo.e();
        }
        // Offsets and sizes are packed as two float bit patterns in one long, with x in the high
        // 32 bits and y in the low 32. The offset is negated so the area point under the capsule
        // lands on the capsule's origin. A capsule at (40, 120) in the area shifts the canvas by
        // (-40, -120).
        float dx = -Float.intBitsToFloat((int) (offset >> 32));
        float dy = -Float.intBitsToFloat((int) (offset & 0xffffffffL));
        // Desloca o fundo para que a cápsula desenhe o trecho que está sob ela
        ((CanvasTransform) escopo.a0().f).p(dx, dy);
        // The calls inside the try are paired: the value read into tamanhoAnterior is written back
        // after drawing, and the j call is closed by q. Keep them paired and in this order. The
        // finally undoes the translation even when fundo's drawing throws.
        try {
            escopo.a0().o().j();
            CanvasUtils.h(escopo.a0().o(), Float.intBitsToFloat((int) (tamanho >> 32)),
                    Float.intBitsToFloat((int) (0xffffffffL & tamanho)));
            long tamanhoAnterior = escopo.a0().u();
            escopo.a0().K(tamanho);
            fundo.getDesenhar().invoke(escopo);
            escopo.a0().K(tamanhoAnterior);
            escopo.a0().o().q();
        } finally {
            ((CanvasTransform) escopo.a0().f).p(-dx, -dy);
        }
        return UnitResult.a;
    }

    private static final UnitResult CamadaFundo$lambda$34(BoxScope caixa, FundoVidro fundo, ActionCallback posicao,
            ParametrosVidro parametros, int changed, Composer composer, int flags) {
        CamadaFundo(caixa, fundo, posicao, parametros, composer, ListFactory.Z(changed | 1));
        return UnitResult.a;
    }

    private static final FundoVidro LocalFundoVidro$lambda$0() {
        return null;
    }

    /**
     * Glass capsule. Only inside an AreaVidro, where LocalFundoVidro yields a non-null fundo, does
     * it draw the refracted background. Elsewhere only the veil, glow and border are drawn.
     * conteudo must be non-null.
     */
    public static final void VidroLiquido_Ik4Y2ug(Modifier modifier, Shape shape, ParametrosVidro parametros,
            long prismaBorda, float espessuraBorda, ActionCallback onClick, String testTag, ComposableSlot conteudo,
            Composer composer, int changed, int defaults) {
        int dirty = changed;
        conteudo.getClass();
        ComposerImpl impl = (ComposerImpl) composer;
        impl.W(-1327815022);
        int semModifier = defaults & 1;
        if (semModifier != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = (impl.f(modifier) ? 4 : 2) | changed;
        }
        Shape forma;
        if ((changed & 0x30) == 0) {
            int flag;
            if ((defaults & 2) == 0) {
                forma = shape;
                if (impl.f(shape)) {
                    flag = 32;
                } else {
                    flag = 16;
                }
            } else {
                forma = shape;
                flag = 16;
            }
            dirty |= flag;
        } else {
            forma = shape;
        }
        ParametrosVidro parametrosEfetivos;
        if ((changed & 0x180) == 0) {
            int flag;
            if ((defaults & 4) == 0) {
                parametrosEfetivos = parametros;
                if (impl.f(parametros)) {
                    flag = 256;
                } else {
                    flag = 128;
                }
            } else {
                parametrosEfetivos = parametros;
                flag = 128;
            }
            dirty |= flag;
        } else {
            parametrosEfetivos = parametros;
        }
        int semCor = defaults & 8;
        if (semCor != 0) {
            dirty |= 0xc00;
        } else if ((changed & 0xc00) == 0) {
            dirty |= impl.e(prismaBorda) ? 2048 : 1024;
        }
        int semEspessura = defaults & 0x10;
        if (semEspessura != 0) {
            dirty |= 0x6000;
        } else if ((changed & 0x6000) == 0) {
            dirty |= impl.c(espessuraBorda) ? 16384 : 8192;
        }
        int semClique = defaults & 0x20;
        ActionCallback clique;
        if (semClique != 0) {
            dirty |= 0x30000;
            clique = onClick;
        } else {
            clique = onClick;
            if ((changed & 0x30000) == 0) {
                dirty |= impl.h(onClick) ? 131072 : 65536;
            }
        }
        int semTag = defaults & 0x40;
        String tag;
        if (semTag != 0) {
            dirty |= 0x180000;
            tag = testTag;
        } else {
            tag = testTag;
            if ((changed & 0x180000) == 0) {
                dirty |= impl.f(testTag) ? 1048576 : 524288;
            }
        }
        if ((changed & 0xc00000) == 0) {
            dirty |= impl.h(conteudo) ? 8388608 : 4194304;
        }
        Modifier modifierFinal;
        // 0x492492 is the value 2 in each of the eight three-bit parameter groups. The second
        // argument is false only when every group holds 2 and bit 0 is clear.
        if (impl.N(dirty & 1, (dirty & 0x492493) != 4793490)) {
            impl.S();
            Modifier vazioModifier = ModifierCompanion.a;
            if ((changed & 1) != 0 && !impl.x()) {
                impl.Q();
                if ((defaults & 2) != 0) {
                    dirty &= ~0x70;
                }
                if ((defaults & 4) != 0) {
                    dirty &= ~0x380;
                }
                modifierFinal = modifier;
            } else {
                if (semModifier != 0) {
                    modifierFinal = vazioModifier;
                } else {
                    modifierFinal = modifier;
                }
                // Defaults are applied only on this path: RoundedCornersKt.a(24f), the
                // ParametrosVidro built below, Color.c, a border width of 14, and no click or tag.
                // Clearing a group's dirty bits makes later checks compare the defaulted value at
                // runtime.
                if ((defaults & 2) != 0) {
                    forma = RoundedCornersKt.a(24.0F);
                    dirty &= ~0x70;
                }
                if ((defaults & 4) != 0) {
                    parametrosEfetivos = new ParametrosVidro(0.0F, 0.0F, 0.0F, 0.0F, false, 0.0F, 0.0F, 127, null);
                    dirty &= ~0x380;
                }
                if (semCor != 0) {
                    prismaBorda = Color.c;
                }
                if (semEspessura != 0) {
                    espessuraBorda = 14.0F;
                }
                if (semClique != 0) {
                    clique = null;
                }
                if (semTag != 0) {
                    tag = null;
                }
            }
            impl.q();
            FundoVidro fundo = (FundoVidro) impl.j(LocalFundoVidro);
            Object lembradoPosicao = impl.K();
            EmptyMarker vazio = ComposerKt.a;
            if (lembradoPosicao == vazio) {
                lembradoPosicao = StateFactory.p(new PackedOffset(0L));
                impl.d0(lembradoPosicao);
            }
            MutableState posicao = (MutableState) lembradoPosicao;
            Object lembradoInteracoes = impl.K();
            if (lembradoInteracoes == vazio) {
                lembradoInteracoes = new MutableInteractionSource();
                impl.d0(lembradoInteracoes);
            }
            MutableInteractionSource interacoes = (MutableInteractionSource) lembradoInteracoes;
            Object lembradoApertado = impl.K();
            if (lembradoApertado == vazio) {
                lembradoApertado = StateFactory.p(Boolean.FALSE);
                impl.d0(lembradoApertado);
            }
            MutableState apertado = (MutableState) lembradoApertado;
            Object observarToque = impl.K();
            if (observarToque == vazio) {
                observarToque = new PressLambda(interacoes, apertado, null, 1);
                impl.d0(observarToque);
            }
            ListFactory.g(impl, (BinaryFunction) observarToque, interacoes);
            // The target is escalaToque only while pressed and clickable, so a capsule without
            // onClick never shrinks. brilho goes from 0 to 1 on press whether or not clique is
            // set.
            State aperto = AnimateAsStateKt.a(
                    VidroLiquido_Ik4Y2ug$lambda$12(apertado) && clique != null ? parametrosEfetivos.getEscalaToque() : 1.0F,
                    AnimationSpecKt.I(0.55F, 400.0F, null, 4), "aperto", impl, 3120, 20);
            State brilho = AnimateAsStateKt.a(VidroLiquido_Ik4Y2ug$lambda$12(apertado) ? 1.0F : 0.0F, null, "brilho",
                    impl, 3072, 22);
            boolean apertoMudou = impl.f(aperto);
            Object escalaAperto = impl.K();
            if (apertoMudou || escalaAperto == vazio) {
                escalaAperto = new AlphaLambda(aperto, 1);
                impl.d0(escalaAperto);
            }
            // The scale layer is outermost, so pressing shrinks the border and the clip together
            // with everything inside. The border and the clip both use forma.
            Modifier recortado = ClipKt.n(BorderKt.y(androidx.compose.ui.graphics.a.a(modifierFinal,
                    (UnaryFunction) escalaAperto), espessuraBorda, forma, ColorKt.D(1437600794),
                    ColorKt.D(1722813466), 4), forma);
            boolean fundoMudou = impl.f(fundo);
            Object medirPosicao = impl.K();
            if (fundoMudou || medirPosicao == vazio) {
                medirPosicao = new IndexedLambda(fundo, posicao, 21);
                impl.d0(medirPosicao);
            }
            Modifier posicionado = a.d(recortado, (UnaryFunction) medirPosicao);
            Modifier semantica;
            if (tag != null) {
                impl.V(-424905620);
                int tagMudou = (0x380000 & dirty) == 1048576 ? 1 : 0;
                Object definirTag = impl.K();
                if (tagMudou != 0 || definirTag == vazio) {
                    definirTag = new TagLambda(tag, 3);
                    impl.d0(definirTag);
                }
                semantica = SemanticsModifierKt.a(vazioModifier, (UnaryFunction) definirTag);
                impl.p(false);
            } else {
                impl.V(-424903110);
                impl.p(false);
                semantica = vazioModifier;
            }
            // The clickable modifier reuses interacoes, the same source the press watcher
            // observes. Without onClick no clickable modifier is added.
            Modifier completo = posicionado.e(semantica)
                    .e(clique != null
                            ? androidx.compose.foundation.a.c(vazioModifier, interacoes, null, false, null, clique, 28)
                            : vazioModifier);
            MeasurePolicy politica = BoxKt.d(AlignmentCompanion.f, false);
            int hashCode = Long.hashCode(impl.T);
            CompositionLocalMap locais = impl.l();
            Modifier materializado = RangeUtils.R(impl, completo);
            ComposeUiNode.c.getClass();
            NodeFactory fabrica = ComposeUiNodeSetters.b;
            impl.X();
            if (impl.S) {
                impl.k(fabrica);
            } else {
                impl.g0();
            }
            Updater.k(impl, ComposeUiNodeSetters.e, politica);
            Updater.k(impl, ComposeUiNodeSetters.d, locais);
            NodeSetter definirHash = ComposeUiNodeSetters.f;
            if (impl.S || !EqualityUtils.o(impl.K(), hashCode)) {
                CompositeKeyUtils.q(hashCode, impl, hashCode, definirHash);
            }
            Updater.k(impl, ComposeUiNodeSetters.c, materializado);
            androidx.compose.foundation.layout.a caixa = androidx.compose.foundation.layout.a.a;
            // O fundo desfocado só existe dentro de uma AreaVidro
            if (fundo != null) {
                impl.V(-1147098101);
                Object lerPosicao = impl.K();
                if (lerPosicao == vazio) {
                    lerPosicao = new ValueLambda(posicao, 19);
                    impl.d0(lerPosicao);
                }
                // dirty << 3 & 0x1c00 moves this call's parametros bits (0x380) into CamadaFundo's
                // fourth group. 0x186 fills the caixa (0x6) and posicao (0x180) groups so they are
                // not compared. It leaves fundo's group at 0, so fundo is compared at runtime.
                CamadaFundo(caixa, fundo, (ActionCallback) lerPosicao, parametrosEfetivos, impl,
                        dirty << 3 & 0x1c00 | 0x186);
            } else {
                impl.V(-1154101590);
            }
            impl.p(false);
            Modifier preenchido = caixa.b();
            // Each term decides whether the draw block is rebuilt. For forma, bits 0x30 equal to
            // 32 mean changed. When the defaults step cleared the group to 0, 0 ^ 0x30 = 48 > 32,
            // so forma is compared at runtime instead. prismaBorda (0x1c00 == 2048), parametros
            // and the brilho state follow the same scheme. espessuraBorda, clique and tag are not
            // inputs of this block.
            boolean desenhoMudou = ((dirty & 0x70 ^ 0x30) > 32 && impl.f(forma) || (dirty & 0x30) == 32)
                    | (dirty & 0x1c00) == 2048
                    | ((dirty & 0x380 ^ 0x180) > 256 && impl.f(parametrosEfetivos) || (dirty & 0x180) == 256)
                    | impl.f(brilho);
            Object desenho = impl.K();
            if (desenhoMudou || desenho == vazio) {
                desenho = new GlassDrawBlock(forma, prismaBorda, parametrosEfetivos, brilho);
                impl.d0(desenho);
            }
            BoxKt.a(androidx.compose.ui.draw.a.c(preenchido, (UnaryFunction) desenho), impl, 0);
            // conteudo's bits sit at 0xc00000. Shifting by 18 moves them to 0x30, and 6 fills the
            // caixa group.
            conteudo.invoke(caixa, impl, dirty >> 18 & 0x70 | 6);
            impl.p(true);
        } else {
            impl.Q();
            modifierFinal = modifier;
        }
        // The restart captures the effective values, and passes the original changed and defaults
        // bits back.
        long cor = prismaBorda;
        ScopeUpdateScope escopo = impl.r();
        if (escopo != null) {
            Modifier modifierCapturado = modifierFinal;
            Shape formaCapturada = forma;
            ParametrosVidro parametrosCapturados = parametrosEfetivos;
            float espessura = espessuraBorda;
            ActionCallback cliqueCapturado = clique;
            String tagCapturada = tag;
            escopo.d = (composerArg, changedArg) -> reiniciarVidroLiquido(modifierCapturado, formaCapturada,
                    parametrosCapturados, cor, espessura, cliqueCapturado, tagCapturada, conteudo, changed, defaults,
                    (Composer) composerArg, (Integer) changedArg);
        }
    }

    private static final void VidroLiquido_Ik4Y2ug$lambda$10(MutableState posicao, long offset) {
        posicao.setValue(new PackedOffset(offset));
    }

    private static final boolean VidroLiquido_Ik4Y2ug$lambda$12(State estado) {
        return (Boolean) estado.getValue();
    }

    private static final float VidroLiquido_Ik4Y2ug$lambda$13(State estado) {
        return ((Number) estado.getValue()).floatValue();
    }

    private static final float VidroLiquido_Ik4Y2ug$lambda$14(State estado) {
        return ((Number) estado.getValue()).floatValue();
    }

    private static final UnitResult VidroLiquido_Ik4Y2ug$lambda$16$lambda$15(State aperto, GraphicsLayerScope camada) {
        camada.getClass();
        float escala = VidroLiquido_Ik4Y2ug$lambda$13(aperto);
        GraphicsLayerScopeImpl escopo = (GraphicsLayerScopeImpl) camada;
        escopo.h(escala);
        escopo.i(VidroLiquido_Ik4Y2ug$lambda$13(aperto));
        return UnitResult.a;
    }

    private static final UnitResult VidroLiquido_Ik4Y2ug$lambda$18$lambda$17(FundoVidro fundo, MutableState posicao,
            LayoutCoordinates coords) {
        coords.getClass();
        LayoutCoordinates coordsFundo;
        if (fundo != null) {
            coordsFundo = fundo.getCoords$app();
        } else {
            coordsFundo = null;
        }
        // posicao is updated only when fundo has stored coordinates and both coordinate objects
        // pass i(). Otherwise it keeps its last value, which starts at (0, 0).
        if (coordsFundo != null && coordsFundo.i() && coords.i()) {
            VidroLiquido_Ik4Y2ug$lambda$10(posicao, coordsFundo.G(coords, 0L));
        }
        return UnitResult.a;
    }

    private static final UnitResult VidroLiquido_Ik4Y2ug$lambda$20$lambda$19(String tag,
            SemanticsPropertyReceiver receptor) {
        receptor.getClass();
        TestTagKt.b(tag, receptor);
        return UnitResult.a;
    }

    private static final PackedOffset VidroLiquido_Ik4Y2ug$lambda$25$lambda$22$lambda$21(MutableState posicao) {
        long offset = VidroLiquido_Ik4Y2ug$lambda$9(posicao);
        return new PackedOffset(offset);
    }

    private static final UnitResult VidroLiquido_Ik4Y2ug$lambda$25$lambda$24$lambda$23(Shape forma, long cor,
            ParametrosVidro parametros, State brilho, ContentDrawScope escopo) {
        escopo.getClass();
        z31 desenho = (z31) escopo;
        Outline contorno = forma.a(desenho.e.e(), desenho.getLayoutDirection(), escopo);
        Color[] cores = new Color[2];
        // The veil runs from veu * 0.8 to veu * 1.05. Only the second stop goes through
        // coerceAlpha. With veu 0.5 that is 0.40 to 0.525; with veu 1.0 the second stop would be
        // 1.05 and becomes 1.
        long inicio = Color.b(cor, parametros.getVeu() * 0.8F);
        cores[0] = new Color(inicio);
        long coerceAlpha_8_81llA = coerceAlpha_8_81llA(Color.b(cor, parametros.getVeu() * 1.05F));
        cores[1] = new Color(coerceAlpha_8_81llA);
        DrawScopeKt.q(escopo, contorno, BrushFactory.n(ListFactory.P(cores)), 0.0F, null, 60);
        // Glow intensity is brilho * 0.45 + 0.35, so 0.35 at rest and 0.80 fully pressed.
        // brilhoTopo halves it for the centre alpha, giving 0.175 to 0.4.
        brilhoTopo(escopo, VidroLiquido_Ik4Y2ug$lambda$14(brilho) * 0.45F + 0.35F);
        bordaEspecular(escopo, contorno, parametros.getOverLight());
        desenho.a();
        return UnitResult.a;
    }

    private static final UnitResult VidroLiquido_Ik4Y2ug$lambda$26(Modifier modifier, Shape forma,
            ParametrosVidro parametros, long cor, float espessura, ActionCallback clique, String tag,
            ComposableSlot conteudo, int changed, int defaults, Composer composer, int flags) {
        VidroLiquido_Ik4Y2ug(modifier, forma, parametros, cor, espessura, clique, tag, conteudo, composer,
                ListFactory.Z(changed | 1), defaults);
        return UnitResult.a;
    }

    private static final long VidroLiquido_Ik4Y2ug$lambda$9(MutableState posicao) {
        return ((PackedOffset) posicao.getValue()).a;
    }

    public static UnitResult reiniciarVidroLiquido(Modifier modifier, Shape forma, ParametrosVidro parametros, long cor,
            float espessura, ActionCallback clique, String tag, ComposableSlot conteudo, int changed, int defaults,
            Composer composer, int flags) {
        return VidroLiquido_Ik4Y2ug$lambda$26(modifier, forma, parametros, cor, espessura, clique, tag, conteudo,
                changed, defaults, composer, flags);
    }

    public static UnitResult definirTag(String tag, SemanticsPropertyReceiver receptor) {
        return VidroLiquido_Ik4Y2ug$lambda$20$lambda$19(tag, receptor);
    }

    /**
     * Diagonal gradient from (0, 0) to (width, height), with alphas 0.95, 0.32, 0.6 and 0.15 at
     * stops 0, 0.33, 0.66 and 1. It is stroked at twice linha, then a half-alpha stroke of Y(1f)
     * goes on top.
     */
    private static final void bordaEspecular(DrawScope escopo, Outline contorno, boolean sobreClaro) {
        float largura = Float.intBitsToFloat((int) (escopo.e() >> 32));
        float altura = Float.intBitsToFloat((int) (escopo.e() & 0xffffffffL));
        TextPair[] paradas = new TextPair[4];
        Float posicao0 = 0.0F;
        long branco = Color.c;
        long alfa0 = Color.b(branco, 0.95F);
        Color cor0 = new Color(alfa0);
        paradas[0] = new TextPair(posicao0, cor0);
        Float posicao1 = 0.33F;
        long alfa1 = Color.b(branco, 0.32F);
        Color cor1 = new Color(alfa1);
        paradas[1] = new TextPair(posicao1, cor1);
        Float posicao2 = 0.66F;
        long alfa2 = Color.b(branco, 0.6F);
        Color cor2 = new Color(alfa2);
        paradas[2] = new TextPair(posicao2, cor2);
        Float posicao3 = 1.0F;
        long alfa3 = Color.b(branco, 0.15F);
        Color cor3 = new Color(alfa3);
        paradas[3] = new TextPair(posicao3, cor3);
        long inicio = (long) Float.floatToRawIntBits(0.0F) << 32 | Float.floatToRawIntBits(0.0F) & 0xffffffffL;
        long larguraBits = Float.floatToRawIntBits(largura);
        Brush diagonal = BrushFactory.m(paradas, inicio,
                Float.floatToRawIntBits(altura) & 0xffffffffL | larguraBits << 32);
        float linha = escopo.Y(1.5F);
        float espessura;
        // espessura is kept because the sobreClaro stroke below reuses the same width.
        DrawScopeKt.q(escopo, contorno, diagonal, 0.0F, new Stroke(espessura = 2.0F * linha, 0.0F, 0, 0, 30), 52);
        DrawScopeKt.r(escopo, contorno, Color.b(branco, 0.5F), new Stroke(escopo.Y(1.0F), 0.0F, 0, 0, 30), 52);
        if (sobreClaro) {
            TextPair[] sombra = new TextPair[2];
            Float posicaoSombra = 0.55F;
            long transparente = Color.f;
            Color cor4 = new Color(transparente);
            sombra[0] = new TextPair(posicaoSombra, cor4);
            long escura = ColorKt.D(1085279258);
            Color cor5 = new Color(escura);
            sombra[1] = new TextPair(posicao3, cor5);
            // Gradiente vertical que escurece a borda inferior sobre fundos claros
            DrawScopeKt.q(escopo, contorno,
                    BrushFactory.m(Arrays.copyOf(sombra, 2),
                    (long) Float.floatToRawIntBits(0.0F) << 32 | Float.floatToRawIntBits(0.0F) & 0xffffffffL,
                    (long) Float.floatToRawIntBits(0.0F) << 32
                    | Float.floatToRawIntBits(Float.POSITIVE_INFINITY) & 0xffffffffL), 0.0F,
                    new Stroke(espessura, 0.0F, 0, 0, 30), 52);
        }
    }

    /**
     * Radial glow centred on the middle of the top edge, with radius 0.75 of the larger side. A
     * 200 x 80 capsule gets radius 150 centred at (100, 0). The centre alpha is 0.5 * intensidade,
     * fading to transparent at 0.6 of the radius.
     */
    private static final void brilhoTopo(DrawScope escopo, float intensidade) {
        float raio = Math.max(Float.intBitsToFloat((int) (escopo.e() >> 32)),
                Float.intBitsToFloat((int) (escopo.e() & 0xffffffffL))) * 0.75F;
        TextPair[] paradas = new TextPair[2];
        Float posicao0 = 0.0F;
        long alfa0 = Color.b(Color.c, 0.5F * intensidade);
        Color cor0 = new Color(alfa0);
        paradas[0] = new TextPair(posicao0, cor0);
        Float posicao1 = 0.6F;
        long transparente = Color.f;
        Color cor1 = new Color(transparente);
        paradas[1] = new TextPair(posicao1, cor1);
        // Centro no meio da borda superior
        long centro = (long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (escopo.e() >> 32)) / 2.0F) << 32
                | Float.floatToRawIntBits(0.0F) & 0xffffffffL;
        ArrayList cores = new ArrayList<>(2);
        int i = 0;
        for (int j = 0; j < 2; j++) {
            long valor = ((Color) paradas[j].f).a;
            cores.add(new Color(valor));
        }
        ArrayList posicoes = new ArrayList<>(2);
        for (; i < 2; i++) {
            posicoes.add(Float.valueOf(((Number) paradas[i].e).floatValue()));
        }
        DrawScope.w0(escopo, new GradientBrush(cores, posicoes, centro, raio), 0L, 0L, 0.0F, null, 126);
    }

    public static UnitResult atualizarPosicao(FundoVidro fundo, MutableState posicao, LayoutCoordinates coords) {
        return VidroLiquido_Ik4Y2ug$lambda$18$lambda$17(fundo, posicao, coords);
    }

    /**
     * Same sequence as the one written out in CamadaFundo's draw block. The saved value is written
     * back, and j is matched by q.
     */
    private static final void clipRect0_12SF9DM(DrawScope escopo, long tamanho, UnaryFunction bloco) {
        escopo.a0().o().j();
        CanvasUtils.h(escopo.a0().o(), Float.intBitsToFloat((int) (tamanho >> 32)),
                Float.intBitsToFloat((int) (0xffffffffL & tamanho)));
        long tamanhoAnterior = escopo.a0().u();
        escopo.a0().K(tamanho);
        bloco.invoke(escopo);
        escopo.a0().K(tamanhoAnterior);
        escopo.a0().o().q();
    }

    /**
     * Keeps cor and clamps Color.d(cor) to 0..1 before passing it back to Color.b.
     */
    private static final long coerceAlpha_8_81llA(long cor) {
        return Color.b(cor, RangeUtils.o(Color.d(cor), 0.0F, 1.0F));
    }

    /**
     * Returns null below API 31. The returned function is remembered per parametros, so shader and
     * blur objects are rebuilt only when parametros changes. The size-dependent effect is rebuilt
     * each time the layer block runs.
     */
    private static final UnaryFunction criarEfeito(ParametrosVidro parametros) {
        if (Build.VERSION.SDK_INT >= 33) {
            Object resultado;
            try {
                // Any Throwable while preparing or creating the shader sends this call to the
                // blur-only path. The shader made here is discarded; efeitoLiquido creates its
                // own.
                ShaderApi.prepararShader();
                resultado = ShaderApi.criarShader();
            } catch (Throwable e) {
                resultado = new Failure(e);
            }
            if (!(resultado instanceof Failure)) {
                return efeitoLiquido(parametros);
            }
        }
        // Sem shader: só desfoque a partir da API 31, nada abaixo disso
        return Build.VERSION.SDK_INT >= 31 ? new DesfoqueLambda(3, parametros) : null;
    }

    /**
     * Blur-only effect, used on API 31 and 32 or when the shader probe failed. The size is
     * ignored, and the same radius is used on both axes.
     */
    private static final ComposeRenderEffect criarEfeito$lambda$36(ParametrosVidro parametros, PackedSize tamanho) {
        float desfoqueX = parametros.getDesfoquePx();
        float desfoqueY = parametros.getDesfoquePx();
        Shader.TileMode modo = Shader.TileMode.CLAMP;
        RenderEffect efeito = RenderEffectFactory.criarDesfoque(desfoqueX, desfoqueY);
        efeito.getClass();
        return new AndroidRenderEffect(efeito);
    }

    public static ComposeRenderEffect aplicarEfeitoLiquido(RuntimeShader shader, ParametrosVidro parametros,
            RenderEffect desfoque, PackedSize tamanho) {
        return efeitoLiquido$lambda$37(shader, parametros, desfoque, tamanho);
    }

    public static UnitResult aplicarAperto(State aperto, GraphicsLayerScope camada) {
        return VidroLiquido_Ik4Y2ug$lambda$16$lambda$15(aperto, camada);
    }

    /**
     * One RuntimeShader per remembered effect. Its uniforms are rewritten for every size, so the
     * same object serves every layer update.
     */
    private static final UnaryFunction efeitoLiquido(ParametrosVidro parametros) {
        RuntimeShader shader = ShaderApi.criarShader();
        float desfoqueX = parametros.getDesfoquePx();
        float desfoqueY = parametros.getDesfoquePx();
        Shader.TileMode modo = Shader.TileMode.CLAMP;
        RenderEffect desfoque = RenderEffectFactory.criarDesfoque(desfoqueX, desfoqueY);
        desfoque.getClass();
        return new LiquidEffect(shader, parametros, desfoque, 12);
    }

    private static final ComposeRenderEffect efeitoLiquido$lambda$37(RuntimeShader shader, ParametrosVidro parametros,
            RenderEffect desfoque, PackedSize tamanho) {
        float largura = Float.intBitsToFloat((int) (tamanho.a >> 32));
        // O shader exige dimensões de pelo menos 1px
        float larguraSegura = largura < 1.0F ? 1.0F : largura;
        float altura = Float.intBitsToFloat((int) (tamanho.a & 0xffffffffL));
        // Both dimensions are floored at 1px before becoming the tamanho uniform, which the shader
        // divides by. A 0.4 x 30 size is sent as 1 x 30.
        ShaderUniforms.definirTamanho(shader, larguraSegura, !(altura < 1.0F) ? altura : 1.0F);
        // The shader divides the raw displacement v by n = max(w, h) * 0.31 and multiplies by
        // escala, so near a corner, where v is about n, a pixel moves about escala px. For a 300 x
        // 100 capsule n = 93, so a corner v of 93 with escala 20 gives a 20px shift. At the centre
        // uv - 0.5 is 0 and d - 0.15 = -0.25, which keeps esc at 1 and the shift at 0.
        ShaderUniforms.definirDeslocamento(shader, parametros.getDeslocamento());
        // Red samples at px + base, green at base * (1 + 0.05a), blue at base * (1 + 0.10a). With
        // aberration 2, green moves 1.1x and blue 1.2x as far as red; with 0 the three channels
        // coincide.
        ShaderApi.definirAberracao(shader, parametros.getAberrationIntensity());
        // Saturation is given in percent and the shader wants a factor, so 140 becomes 1.4. The
        // shader mixes from the Rec. 709 luma toward the colour: 1.0 leaves it unchanged, 0 gives
        // grey, and values above 1 push past the original.
        ShaderApi.definirSaturacao(shader, parametros.getSaturation() / 100.0F);
        RenderEffect efeitoShader = ShaderApi.criarEfeitoShader(shader);
        efeitoShader.getClass();
        // createChainEffect(outer, inner) applies inner first. The blur therefore runs on the
        // backdrop, and the shader then refracts the already blurred image. Swapping the arguments
        // would blur the refracted image instead.
        RenderEffect encadeado = RenderEffect.createChainEffect(efeitoShader, desfoque);
        encadeado.getClass();
        return new AndroidRenderEffect(encadeado);
    }

    public static UnitResult aplicarEfeitoFundo(UnaryFunction efeito, GraphicsLayerScope camada) {
        return CamadaFundo$lambda$29$lambda$28(efeito, camada);
    }

    public static UnitResult desenharCapsula(Shape forma, long cor, ParametrosVidro parametros, State brilho,
            ContentDrawScope escopo) {
        return VidroLiquido_Ik4Y2ug$lambda$25$lambda$24$lambda$23(forma, cor, parametros, brilho, escopo);
    }

    public static final CompositionLocal getLocalFundoVidro() {
        return LocalFundoVidro;
    }

    public static UnitResult desenharFundo(ActionCallback posicao, FundoVidro fundo, DrawScope escopo) {
        return CamadaFundo$lambda$33$lambda$32(posicao, fundo, escopo);
    }

    public static UnitResult reiniciarCamadaFundo(BoxScope caixa, FundoVidro fundo, ActionCallback posicao,
            ParametrosVidro parametros, int changed, Composer composer, int flags) {
        return CamadaFundo$lambda$34(caixa, fundo, posicao, parametros, changed, composer, flags);
    }

    /**
     * Always returns null.
     */
    public static FundoVidro fundoVidroPadrao() {
        return LocalFundoVidro$lambda$0();
    }

    public static UnitResult desenharArea(FundoVidro fundo, DrawScope escopo) {
        return AreaVidro$lambda$4$lambda$3(fundo, escopo);
    }

    public static UnitResult reiniciarAreaVidro(FundoVidro fundo, Modifier modifier, ComposableSlot conteudo,
            int changed, int defaults, Composer composer, int flags) {
        return AreaVidro$lambda$7(fundo, modifier, conteudo, changed, defaults, composer, flags);
    }

    public static UnitResult guardarCoords(FundoVidro fundo, LayoutCoordinates coords) {
        return AreaVidro$lambda$2$lambda$1(fundo, coords);
    }

    public static UnitResult conteudoArea(ComposableSlot conteudo, Composer composer, int changed) {
        return AreaVidro$lambda$6$lambda$5(conteudo, androidx.compose.foundation.layout.a.a, composer, changed);
    }

    public static ComposeRenderEffect efeitoDesfoque(ParametrosVidro parametros, PackedSize tamanho) {
        return criarEfeito$lambda$36(parametros, tamanho);
    }

    public static PackedOffset lerPosicao(MutableState posicao) {
        return VidroLiquido_Ik4Y2ug$lambda$25$lambda$22$lambda$21(posicao);
    }
}
