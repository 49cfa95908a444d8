package com.welrevio.enfermeira.ui.vidro;

import android.graphics.RenderEffect;
import android.graphics.RuntimeShader;
import android.os.Build;

import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.foundation.interaction.InteractionSourceKt;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocal;
import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.State;
import androidx.compose.runtime.StaticProvidableCompositionLocal;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.ClipKt;
import androidx.compose.ui.draw.DrawModifierKt;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.graphics.AndroidRenderEffect;
import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.GraphicsLayerModifierKt;
import androidx.compose.ui.graphics.GraphicsLayerScope;
import androidx.compose.ui.graphics.Outline;
import androidx.compose.ui.graphics.ReusableGraphicsLayerScope;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.graphics.drawscope.Stroke;
import androidx.compose.ui.layout.LayoutCoordinates;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.layout.OnGloballyPositionedModifierKt;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.node.LayoutNodeDrawScope;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import unnamed.AlphaLambda;
import unnamed.AnimateAsStateKt;
import unnamed.AnimationSpecKt;
import unnamed.AreaVidroUpdate;
import unnamed.BrushFactory;
import unnamed.CamadaFundoUpdate;
import unnamed.CanvasUtils;
import unnamed.ClickableKt;
import unnamed.ColorConstants;
import unnamed.ColorValues;
import unnamed.ComposableLambdaKt;
import unnamed.CompositeKeyUtils;
import unnamed.ContentLambda;
import unnamed.DesfoqueLambda;
import unnamed.DrawScopeKt;
import unnamed.EffectsKt;
import unnamed.FundoVidroDefault;
import unnamed.GlassDrawBlock;
import unnamed.GraphicsLayerBlock;
import unnamed.GraphicsLayerScopeKt;
import unnamed.IndexedLambda;
import unnamed.LayoutCoordinatesKt;
import unnamed.LiquidEffect;
import unnamed.PackedOffset;
import unnamed.PackedSize;
import unnamed.PressLambda;
import unnamed.RenderEffectFactory;
import unnamed.RoundedCornersKt;
import unnamed.SemanticsModifierKt;
import unnamed.ShaderApi;
import unnamed.ShaderUniforms;
import unnamed.ShadowKt;
import unnamed.StateFactory;
import unnamed.TagLambda;
import unnamed.TestTagKt;
import unnamed.Updater;
import unnamed.ValueLambda;
import unnamed.VidroCallback;

/**
 * Liquid-glass composables. AreaVidro records its coordinates into a FundoVidro and publishes it
 * through LocalFundoVidro. Each VidroLiquido inside redraws the slice of that background under
 * itself and runs it through blur and, from API 33, SHADER_LIQUIDO. Over that it paints a veil, a
 * glow and a specular border. In the shader, displacement fades to zero within 2px of every edge,
 * so 1px from the edge the shift is halved.
 */
public final class VidroLiquidoKt {
    // Shader AGSL da cápsula: refração na borda, aberração cromática e saturação.
    public static final String SHADER_LIQUIDO = "\nuniform shader content;\nuniform float2 tamanho;\nuniform float escala;      // displacementScale efetivo (px)\nuniform float aberracao;   // aberrationIntensity\nuniform float saturacao;   // 1.4 = 140%\n\nfloat passoSuave(float a, float b, float t) {\n    t = clamp((t - a) / (b - a), 0.0, 1.0);\n    return t * t * (3.0 - 2.0 * t);\n}\nfloat sdfRetangulo(float2 p, float largura, float altura, float raio) {\n    float2 q = abs(p) - float2(largura, altura) + raio;\n    return min(max(q.x, q.y), 0.0) + length(max(q, 0.0)) - raio;\n}\nfloat2 deslocamento(float2 px) {\n    float2 uv = px / tamanho;\n    float2 i = uv - 0.5;\n    float d = sdfRetangulo(i, 0.3, 0.2, 0.6);\n    float desl = passoSuave(0.8, 0.0, d - 0.15);\n    float esc = passoSuave(0.0, 1.0, desl);\n    float2 alvo = (i * esc + 0.5) * tamanho;\n    // some a menos de 2px da borda, como o edgeFactor do gerador\n    float borda = min(1.0, min(min(px.x, px.y), min(tamanho.x - px.x, tamanho.y - px.y)) / 2.0);\n    return (alvo - px) * borda;\n}\nhalf4 main(float2 px) {\n    float2 v = deslocamento(px);\n    // maxScale do gerador: o maior deslocamento do mapa (~0.31 do lado maior, no canto)\n    float n = max(max(tamanho.x, tamanho.y) * 0.31, 1.0);\n    float2 base = v / n * escala;\n    float2 pr = px + base;\n    float2 pg = px + base * (1.0 + aberracao * 0.05);\n    float2 pb = px + base * (1.0 + aberracao * 0.10);\n    half4 c = content.eval(pr);\n    c.g = content.eval(pg).g;\n    c.b = content.eval(pb).b;\n    half l = dot(c.rgb, half3(0.2126, 0.7152, 0.0722));\n    c.rgb = mix(half3(l), c.rgb, half(saturacao));\n    return c;\n}\n";
    private static final ProvidableCompositionLocal LocalFundoVidro;

    static {
        FundoVidroDefault padrao = new FundoVidroDefault(14);
        LocalFundoVidro = new StaticProvidableCompositionLocal(padrao);
    }

    /**
     * Box that records its coordinates into fundo and draws fundo's desenhar block as its
     * background. It then provides fundo through LocalFundoVidro to conteudo. fundo and conteudo
     * must be non-null, since getClass() throws on null.
     */
    public static final void AreaVidro(FundoVidro fundo, Modifier modifier, Function3 conteudo, Composer composer,
            int changed, int defaults) {
        fundo.getClass();
        conteudo.getClass();
        composer.startRestartGroup(487901603);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (composer.changed(fundo) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        int semModifier = defaults & 2;
        if (semModifier != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x30) == 0) {
            dirty |= composer.changed(modifier) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composer.changedInstance(conteudo) ? 256 : 128;
        }
        // Same scheme for three parameters: 146 = 2 + 16 + 128. The second argument is false only
        // when fundo, modifier and conteudo all hold that value and bit 0 is clear.
        if (composer.shouldExecute((dirty & 0x93) != 146, dirty & 1)) {
            if (semModifier != 0) {
                modifier = Modifier.Companion;
            }
            int fundoFlags = dirty & 0xe;
            int fundoMudou = fundoFlags == 4 ? 1 : 0;
            // Each callback is created only when rememberedValue() returns the empty marker or fundo's bits read
            // exactly 4. Otherwise the earlier callback, which captured the earlier fundo, is
            // reused.
            Object guardarCoords = composer.rememberedValue();
            Object vazio = Composer.Companion.getEmpty();
            if (fundoMudou != 0 || guardarCoords == vazio) {
                guardarCoords = new VidroCallback(fundo, 0);
                composer.updateRememberedValue(guardarCoords);
            }
            Modifier posicionado = OnGloballyPositionedModifierKt.onGloballyPositioned(modifier, (Function1) guardarCoords);
            int fundoMudouDesenho = fundoFlags == 4 ? 1 : 0;
            Object desenho = composer.rememberedValue();
            if (fundoMudouDesenho != 0 || desenho == vazio) {
                desenho = new VidroCallback(fundo, 1);
                composer.updateRememberedValue(desenho);
            }
            Modifier desenhado = DrawModifierKt.drawBehind(posicionado, (Function1) desenho);
            MeasurePolicy politica = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.getTopStart(), false);
            int hashCode = Long.hashCode(composer.getCompositeKeyHashCode());
            CompositionLocalMap locais = composer.getCurrentCompositionLocalMap();
            Modifier materializado = ComposedModifierKt.materializeModifier(composer, desenhado);
            ComposeUiNode.Companion.getClass();
            Function0 fabrica = ComposeUiNode.Companion.getConstructor();
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(fabrica);
            } else {
                composer.useNode();
            }
            Updater.set(composer, ComposeUiNode.Companion.getSetMeasurePolicy(), politica);
            Updater.set(composer, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), locais);
            Function2 definirHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
            if (composer.getInserting() || !Intrinsics.areEqual(composer.rememberedValue(), hashCode)) {
                CompositeKeyUtils.setCompositeKeyHash(hashCode, composer, hashCode, definirHash);
            }
            Updater.set(composer, ComposeUiNode.Companion.getSetModifier(), materializado);
            // Disponibiliza o fundo para as cápsulas dentro da área
            CompositionLocalKt.CompositionLocalProvider(LocalFundoVidro.provides(fundo), ComposableLambdaKt.rememberComposableLambda(-782983191, new ContentLambda(15, conteudo), composer),
                    composer, 56);
            composer.endNode();
        } else {
            composer.skipToGroupEnd();
        }
        Modifier modifierFinal = modifier;
        ScopeUpdateScope escopo = composer.endRestartGroup();
        if (escopo != null) {
            escopo.updateScope(new AreaVidroUpdate(fundo, modifierFinal, conteudo, changed, defaults));
        }
    }

    private static final Unit AreaVidro$lambda$2$lambda$1(FundoVidro fundo, LayoutCoordinates coords) {
        coords.getClass();
        fundo.setCoords$app(coords);
        return Unit.INSTANCE;
    }

    /**
     * fundo's desenhar block runs here at area size and again inside every capsule, translated and
     * clipped.
     */
    private static final Unit AreaVidro$lambda$4$lambda$3(FundoVidro fundo, DrawScope escopo) {
        escopo.getClass();
        fundo.getDesenhar().invoke(escopo);
        return Unit.INSTANCE;
    }

    private static final Unit AreaVidro$lambda$6$lambda$5(Function3 conteudo, BoxScope caixa,
            Composer composer, int changed) {
        boolean deveExecutar = (changed & 3) != 2;
        int forcar = changed & 1;
        if (composer.shouldExecute(deveExecutar, forcar)) {
            conteudo.invoke(caixa, composer, 0);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit AreaVidro$lambda$7(FundoVidro fundo, Modifier modifier, Function3 conteudo,
            int changed, int defaults, Composer composer, int flags) {
        // Re-entry after invalidation: bit 0 is set in changed before updateChangedFlags, and defaults
        // are passed through unchanged.
        AreaVidro(fundo, modifier, conteudo, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults);
        return Unit.INSTANCE;
    }

    /**
     * Draws the area's background under a capsule, shifted by the capsule's offset, on a graphics
     * layer that carries the effect from criarEfeito.
     */
    private static final void CamadaFundo(BoxScope caixa, FundoVidro fundo, Function0 posicao,
            ParametrosVidro parametros, Composer composer, int changed) {
        composer.startRestartGroup(-1404205227);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (composer.changed(caixa) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(fundo) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composer.changedInstance(posicao) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            dirty |= composer.changed(parametros) ? 2048 : 1024;
        }
        // Four groups: 2 + 16 + 128 + 1024 = 1170. Below, the effect is rebuilt only when the
        // parametros bits (0x1c00) read 2048. The draw block is rebuilt when posicao's bits
        // (0x380) read 256 or fundo's (0x70) read 32.
        if (composer.shouldExecute((dirty & 0x493) != 1170, dirty & 1)) {
            int parametrosMudou = (dirty & 0x1c00) == 2048 ? 1 : 0;
            Object lembrado = composer.rememberedValue();
            Object vazio = Composer.Companion.getEmpty();
            if (parametrosMudou != 0 || lembrado == vazio) {
                lembrado = criarEfeito(parametros);
                composer.updateRememberedValue(lembrado);
            }
            Function1 efeito = (Function1) lembrado;
            Modifier preenchido = caixa.matchParentSize(Modifier.Companion);
            boolean efeitoMudou = composer.changed(efeito);
            Object camada = composer.rememberedValue();
            if (efeitoMudou || camada == vazio) {
                camada = new GraphicsLayerBlock(efeito, 3);
                composer.updateRememberedValue(camada);
            }
            Modifier comCamada = GraphicsLayerModifierKt.graphicsLayer(preenchido, (Function1) camada);
            int desenhoMudou = ((dirty & 0x380) == 256 ? 1 : 0) | ((dirty & 0x70) != 32 ? 0 : 1);
            Object desenho = composer.rememberedValue();
            if (desenhoMudou != 0 || desenho == vazio) {
                desenho = new IndexedLambda(posicao, fundo, 22);
                composer.updateRememberedValue(desenho);
            }
            BoxKt.Box(DrawModifierKt.drawBehind(comCamada, (Function1) desenho), composer, 0);
        } else {
            composer.skipToGroupEnd();
        }
        ScopeUpdateScope escopo = composer.endRestartGroup();
        if (escopo != null) {
            escopo.updateScope(new CamadaFundoUpdate(caixa, fundo, posicao, parametros, changed));
        }
    }

    /**
     * efeito is null below API 31, and then the layer gets no render effect. Otherwise the effect
     * is rebuilt on every run from the packed layer size, so the shader's tamanho follows
     * resizes.
     */
    private static final Unit CamadaFundo$lambda$29$lambda$28(Function1 efeito, GraphicsLayerScope camada) {
        camada.getClass();
        ReusableGraphicsLayerScope escopo = (ReusableGraphicsLayerScope) camada;
        escopo.setClip(true);
        if (efeito != null) {
            long tamanho = GraphicsLayerScopeKt.getSize(escopo);
            escopo.setRenderEffect((androidx.compose.ui.graphics.RenderEffect) efeito.invoke(PackedSize.box(tamanho)));
        }
        return Unit.INSTANCE;
    }

    private static final Unit CamadaFundo$lambda$33$lambda$32(Function0 posicao, FundoVidro fundo,
            DrawScope escopo) {
        escopo.getClass();
        long offset = ((Offset) posicao.invoke()).getPackedValue();
        LayoutCoordinates coords = fundo.getCoords$app();
        long tamanho;
        if (coords != null) {
            // With the area's coordinates, the clip covers the whole area behind the capsule.
            // Before the area has stored them, the capsule's own size is used.
            tamanho = LayoutCoordinatesKt.toSize(LayoutCoordinatesKt.getSize(coords));
        } else {
            tamanho = DrawScopeKt.getSize(escopo);
        }
        // Offsets and sizes are packed as two float bit patterns in one long, with x in the high
        // 32 bits and y in the low 32. The offset is negated so the area point under the capsule
        // lands on the capsule's origin. A capsule at (40, 120) in the area shifts the canvas by
        // (-40, -120).
        float dx = -Float.intBitsToFloat((int) (offset >> 32));
        float dy = -Float.intBitsToFloat((int) (offset & 0xffffffffL));
        // Desloca o fundo para que a cápsula desenhe o trecho que está sob ela
        escopo.getDrawContext().getTransform().translate(dx, dy);
        // The calls inside the try are paired: the value read into tamanhoAnterior is written back
        // after drawing, and save() is closed by restore(). Keep them paired and in this order. The
        // finally undoes the translation even when fundo's drawing throws.
        try {
            escopo.getDrawContext().getCanvas().save();
            CanvasUtils.clipRect(escopo.getDrawContext().getCanvas(), Float.intBitsToFloat((int) (tamanho >> 32)),
                    Float.intBitsToFloat((int) (0xffffffffL & tamanho)));
            long tamanhoAnterior = DrawScopeKt.getSize(escopo.getDrawContext());
            DrawScopeKt.setSize(escopo.getDrawContext(), tamanho);
            fundo.getDesenhar().invoke(escopo);
            DrawScopeKt.setSize(escopo.getDrawContext(), tamanhoAnterior);
            escopo.getDrawContext().getCanvas().restore();
        } finally {
            escopo.getDrawContext().getTransform().translate(-dx, -dy);
        }
        return Unit.INSTANCE;
    }

    private static final Unit CamadaFundo$lambda$34(BoxScope caixa, FundoVidro fundo, Function0 posicao,
            ParametrosVidro parametros, int changed, Composer composer, int flags) {
        CamadaFundo(caixa, fundo, posicao, parametros, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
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
            long prismaBorda, float espessuraBorda, Function0 onClick, String testTag, Function3 conteudo,
            Composer composer, int changed, int defaults) {
        int dirty = changed;
        conteudo.getClass();
        composer.startRestartGroup(-1327815022);
        int semModifier = defaults & 1;
        if (semModifier != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = (composer.changed(modifier) ? 4 : 2) | changed;
        }
        Shape forma;
        if ((changed & 0x30) == 0) {
            int flag;
            if ((defaults & 2) == 0) {
                forma = shape;
                if (composer.changed(shape)) {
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
                if (composer.changed(parametros)) {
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
            dirty |= composer.changed(prismaBorda) ? 2048 : 1024;
        }
        int semEspessura = defaults & 0x10;
        if (semEspessura != 0) {
            dirty |= 0x6000;
        } else if ((changed & 0x6000) == 0) {
            dirty |= composer.changed(espessuraBorda) ? 16384 : 8192;
        }
        int semClique = defaults & 0x20;
        Function0 clique;
        if (semClique != 0) {
            dirty |= 0x30000;
            clique = onClick;
        } else {
            clique = onClick;
            if ((changed & 0x30000) == 0) {
                dirty |= composer.changedInstance(onClick) ? 131072 : 65536;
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
                dirty |= composer.changed(testTag) ? 1048576 : 524288;
            }
        }
        if ((changed & 0xc00000) == 0) {
            dirty |= composer.changedInstance(conteudo) ? 8388608 : 4194304;
        }
        Modifier modifierFinal;
        // 0x492492 is the value 2 in each of the eight three-bit parameter groups. The second
        // argument is false only when every group holds 2 and bit 0 is clear.
        if (composer.shouldExecute((dirty & 0x492493) != 4793490, dirty & 1)) {
            composer.startDefaults();
            Modifier vazioModifier = Modifier.Companion;
            if ((changed & 1) != 0 && !composer.getDefaultsInvalid()) {
                composer.skipToGroupEnd();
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
                // Defaults are applied only on this path: RoundedCornerShape(24f), the
                // ParametrosVidro built below, ColorConstants.WHITE, a border width of 14, and no click or tag.
                // Clearing a group's dirty bits makes later checks compare the defaulted value at
                // runtime.
                if ((defaults & 2) != 0) {
                    forma = RoundedCornersKt.RoundedCornerShape(24.0F);
                    dirty &= ~0x70;
                }
                if ((defaults & 4) != 0) {
                    parametrosEfetivos = new ParametrosVidro();
                    dirty &= ~0x380;
                }
                if (semCor != 0) {
                    prismaBorda = ColorConstants.WHITE;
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
            composer.endDefaults();
            FundoVidro fundo = (FundoVidro) composer.consume(LocalFundoVidro);
            Object lembradoPosicao = composer.rememberedValue();
            Object vazio = Composer.Companion.getEmpty();
            if (lembradoPosicao == vazio) {
                lembradoPosicao = StateFactory.mutableStateOf(PackedOffset.box(0L));
                composer.updateRememberedValue(lembradoPosicao);
            }
            MutableState posicao = (MutableState) lembradoPosicao;
            Object lembradoInteracoes = composer.rememberedValue();
            if (lembradoInteracoes == vazio) {
                lembradoInteracoes = InteractionSourceKt.MutableInteractionSource();
                composer.updateRememberedValue(lembradoInteracoes);
            }
            MutableInteractionSource interacoes = (MutableInteractionSource) lembradoInteracoes;
            Object lembradoApertado = composer.rememberedValue();
            if (lembradoApertado == vazio) {
                lembradoApertado = StateFactory.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(lembradoApertado);
            }
            MutableState apertado = (MutableState) lembradoApertado;
            Object observarToque = composer.rememberedValue();
            if (observarToque == vazio) {
                observarToque = new PressLambda(interacoes, apertado, null, 1);
                composer.updateRememberedValue(observarToque);
            }
            EffectsKt.LaunchedEffect(composer, (Function2) observarToque, interacoes);
            // The target is escalaToque only while pressed and clickable, so a capsule without
            // onClick never shrinks. brilho goes from 0 to 1 on press whether or not clique is
            // set.
            State aperto = AnimateAsStateKt.animateFloatAsState(
                    VidroLiquido_Ik4Y2ug$lambda$12(apertado) && clique != null ? parametrosEfetivos.getEscalaToque() : 1.0F,
                    AnimationSpecKt.spring(0.55F, 400.0F, null, 4), "aperto", composer, 3120, 20);
            State brilho = AnimateAsStateKt.animateFloatAsState(VidroLiquido_Ik4Y2ug$lambda$12(apertado) ? 1.0F : 0.0F, null, "brilho",
                    composer, 3072, 22);
            boolean apertoMudou = composer.changed(aperto);
            Object escalaAperto = composer.rememberedValue();
            if (apertoMudou || escalaAperto == vazio) {
                escalaAperto = new AlphaLambda(aperto, 1);
                composer.updateRememberedValue(escalaAperto);
            }
            // The scale layer is outermost, so pressing shrinks the border and the clip together
            // with everything inside. The border and the clip both use forma.
            Modifier recortado = ClipKt.clip(ShadowKt.shadow(GraphicsLayerModifierKt.graphicsLayer(modifierFinal,
                    (Function1) escalaAperto), espessuraBorda, forma, ColorKt.Color(1437600794),
                    ColorKt.Color(1722813466), 4), forma);
            boolean fundoMudou = composer.changed(fundo);
            Object medirPosicao = composer.rememberedValue();
            if (fundoMudou || medirPosicao == vazio) {
                medirPosicao = new IndexedLambda(fundo, posicao, 21);
                composer.updateRememberedValue(medirPosicao);
            }
            Modifier posicionado = OnGloballyPositionedModifierKt.onGloballyPositioned(recortado, (Function1) medirPosicao);
            Modifier semantica;
            if (tag != null) {
                composer.startReplaceGroup(-424905620);
                int tagMudou = (0x380000 & dirty) == 1048576 ? 1 : 0;
                Object definirTag = composer.rememberedValue();
                if (tagMudou != 0 || definirTag == vazio) {
                    definirTag = new TagLambda(tag, 3);
                    composer.updateRememberedValue(definirTag);
                }
                semantica = SemanticsModifierKt.semantics(vazioModifier, (Function1) definirTag);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(-424903110);
                composer.endReplaceGroup();
                semantica = vazioModifier;
            }
            // The clickable modifier reuses interacoes, the same source the press watcher
            // observes. Without onClick no clickable modifier is added.
            Modifier completo = posicionado.then(semantica)
                    .then(clique != null
                            ? ClickableKt.clickable(vazioModifier, interacoes, null, false, null, clique, 28)
                            : vazioModifier);
            MeasurePolicy politica = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.getTopStart(), false);
            int hashCode = Long.hashCode(composer.getCompositeKeyHashCode());
            CompositionLocalMap locais = composer.getCurrentCompositionLocalMap();
            Modifier materializado = ComposedModifierKt.materializeModifier(composer, completo);
            ComposeUiNode.Companion.getClass();
            Function0 fabrica = ComposeUiNode.Companion.getConstructor();
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(fabrica);
            } else {
                composer.useNode();
            }
            Updater.set(composer, ComposeUiNode.Companion.getSetMeasurePolicy(), politica);
            Updater.set(composer, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), locais);
            Function2 definirHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
            if (composer.getInserting() || !Intrinsics.areEqual(composer.rememberedValue(), hashCode)) {
                CompositeKeyUtils.setCompositeKeyHash(hashCode, composer, hashCode, definirHash);
            }
            Updater.set(composer, ComposeUiNode.Companion.getSetModifier(), materializado);
            BoxScopeInstance caixa = BoxScopeInstance.INSTANCE;
            // O fundo desfocado só existe dentro de uma AreaVidro
            if (fundo != null) {
                composer.startReplaceGroup(-1147098101);
                Object lerPosicao = composer.rememberedValue();
                if (lerPosicao == vazio) {
                    lerPosicao = new ValueLambda(posicao, 19);
                    composer.updateRememberedValue(lerPosicao);
                }
                // dirty << 3 & 0x1c00 moves this call's parametros bits (0x380) into CamadaFundo's
                // fourth group. 0x186 fills the caixa (0x6) and posicao (0x180) groups so they are
                // not compared. It leaves fundo's group at 0, so fundo is compared at runtime.
                CamadaFundo(caixa, fundo, (Function0) lerPosicao, parametrosEfetivos, composer,
                        dirty << 3 & 0x1c00 | 0x186);
            } else {
                composer.startReplaceGroup(-1154101590);
            }
            composer.endReplaceGroup();
            Modifier preenchido = caixa.matchParentSize(Modifier.Companion);
            // Each term decides whether the draw block is rebuilt. For forma, bits 0x30 equal to
            // 32 mean changed. When the defaults step cleared the group to 0, 0 ^ 0x30 = 48 > 32,
            // so forma is compared at runtime instead. prismaBorda (0x1c00 == 2048), parametros
            // and the brilho state follow the same scheme. espessuraBorda, clique and tag are not
            // inputs of this block.
            boolean desenhoMudou = ((dirty & 0x70 ^ 0x30) > 32 && composer.changed(forma) || (dirty & 0x30) == 32)
                    | (dirty & 0x1c00) == 2048
                    | ((dirty & 0x380 ^ 0x180) > 256 && composer.changed(parametrosEfetivos) || (dirty & 0x180) == 256)
                    | composer.changed(brilho);
            Object desenho = composer.rememberedValue();
            if (desenhoMudou || desenho == vazio) {
                desenho = new GlassDrawBlock(forma, prismaBorda, parametrosEfetivos, brilho);
                composer.updateRememberedValue(desenho);
            }
            BoxKt.Box(DrawModifierKt.drawWithContent(preenchido, (Function1) desenho), composer, 0);
            // conteudo's bits sit at 0xc00000. Shifting by 18 moves them to 0x30, and 6 fills the
            // caixa group.
            conteudo.invoke(caixa, composer, dirty >> 18 & 0x70 | 6);
            composer.endNode();
        } else {
            composer.skipToGroupEnd();
            modifierFinal = modifier;
        }
        // The restart captures the effective values, and passes the original changed and defaults
        // bits back.
        long cor = prismaBorda;
        ScopeUpdateScope escopo = composer.endRestartGroup();
        if (escopo != null) {
            Modifier modifierCapturado = modifierFinal;
            Shape formaCapturada = forma;
            ParametrosVidro parametrosCapturados = parametrosEfetivos;
            float espessura = espessuraBorda;
            Function0 cliqueCapturado = clique;
            String tagCapturada = tag;
            escopo.updateScope((composerArg, changedArg) -> reiniciarVidroLiquido(modifierCapturado, formaCapturada,
                    parametrosCapturados, cor, espessura, cliqueCapturado, tagCapturada, conteudo, changed, defaults,
                    (Composer) composerArg, (Integer) changedArg));
        }
    }

    private static final void VidroLiquido_Ik4Y2ug$lambda$10(MutableState posicao, long offset) {
        posicao.setValue(PackedOffset.box(offset));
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

    private static final Unit VidroLiquido_Ik4Y2ug$lambda$16$lambda$15(State aperto, GraphicsLayerScope camada) {
        camada.getClass();
        float escala = VidroLiquido_Ik4Y2ug$lambda$13(aperto);
        ReusableGraphicsLayerScope escopo = (ReusableGraphicsLayerScope) camada;
        escopo.setScaleX(escala);
        escopo.setScaleY(VidroLiquido_Ik4Y2ug$lambda$13(aperto));
        return Unit.INSTANCE;
    }

    private static final Unit VidroLiquido_Ik4Y2ug$lambda$18$lambda$17(FundoVidro fundo, MutableState posicao,
            LayoutCoordinates coords) {
        coords.getClass();
        LayoutCoordinates coordsFundo;
        if (fundo != null) {
            coordsFundo = fundo.getCoords$app();
        } else {
            coordsFundo = null;
        }
        // posicao is updated only when fundo has stored coordinates and both coordinate objects
        // are attached. Otherwise it keeps its last value, which starts at (0, 0).
        if (coordsFundo != null && coordsFundo.isAttached() && coords.isAttached()) {
            VidroLiquido_Ik4Y2ug$lambda$10(posicao, LayoutCoordinatesKt.localPositionOf(coordsFundo, coords, 0L));
        }
        return Unit.INSTANCE;
    }

    private static final Unit VidroLiquido_Ik4Y2ug$lambda$20$lambda$19(String tag,
            SemanticsPropertyReceiver receptor) {
        receptor.getClass();
        TestTagKt.setTestTag(tag, receptor);
        return Unit.INSTANCE;
    }

    private static final Offset VidroLiquido_Ik4Y2ug$lambda$25$lambda$22$lambda$21(MutableState posicao) {
        long offset = VidroLiquido_Ik4Y2ug$lambda$9(posicao);
        return PackedOffset.box(offset);
    }

    private static final Unit VidroLiquido_Ik4Y2ug$lambda$25$lambda$24$lambda$23(Shape forma, long cor,
            ParametrosVidro parametros, State brilho, ContentDrawScope escopo) {
        escopo.getClass();
        LayoutNodeDrawScope desenho = (LayoutNodeDrawScope) escopo;
        Outline contorno = DrawScopeKt.createOutline(forma, DrawScopeKt.getSize(desenho.getCanvasDrawScope()), desenho.getLayoutDirection(), escopo);
        Color[] cores = new Color[2];
        // The veil runs from veu * 0.8 to veu * 1.05. Only the second stop goes through
        // limitarAlfa. With veu 0.5 that is 0.40 to 0.525; with veu 1.0 the second stop would be
        // 1.05 and becomes 1.
        long inicio = ColorValues.copy(cor, parametros.getVeu() * 0.8F);
        cores[0] = ColorValues.box(inicio);
        long fim = limitarAlfa(ColorValues.copy(cor, parametros.getVeu() * 1.05F));
        cores[1] = ColorValues.box(fim);
        DrawScopeKt.drawOutline(escopo, contorno, BrushFactory.verticalGradient(CollectionsKt.listOf(cores)), 0.0F, null, 60);
        // Glow intensity is brilho * 0.45 + 0.35, so 0.35 at rest and 0.80 fully pressed.
        // brilhoTopo halves it for the centre alpha, giving 0.175 to 0.4.
        brilhoTopo(escopo, VidroLiquido_Ik4Y2ug$lambda$14(brilho) * 0.45F + 0.35F);
        bordaEspecular(escopo, contorno, parametros.getOverLight());
        desenho.drawContent();
        return Unit.INSTANCE;
    }

    private static final Unit VidroLiquido_Ik4Y2ug$lambda$26(Modifier modifier, Shape forma,
            ParametrosVidro parametros, long cor, float espessura, Function0 clique, String tag,
            Function3 conteudo, int changed, int defaults, Composer composer, int flags) {
        VidroLiquido_Ik4Y2ug(modifier, forma, parametros, cor, espessura, clique, tag, conteudo, composer,
                RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults);
        return Unit.INSTANCE;
    }

    private static final long VidroLiquido_Ik4Y2ug$lambda$9(MutableState posicao) {
        return ((Offset) posicao.getValue()).getPackedValue();
    }

    public static Unit reiniciarVidroLiquido(Modifier modifier, Shape forma, ParametrosVidro parametros, long cor,
            float espessura, Function0 clique, String tag, Function3 conteudo, int changed, int defaults,
            Composer composer, int flags) {
        return VidroLiquido_Ik4Y2ug$lambda$26(modifier, forma, parametros, cor, espessura, clique, tag, conteudo,
                changed, defaults, composer, flags);
    }

    public static Unit definirTag(String tag, SemanticsPropertyReceiver receptor) {
        return VidroLiquido_Ik4Y2ug$lambda$20$lambda$19(tag, receptor);
    }

    /**
     * Diagonal gradient from (0, 0) to (width, height), with alphas 0.95, 0.32, 0.6 and 0.15 at
     * stops 0, 0.33, 0.66 and 1. It is stroked at twice linha, then a half-alpha stroke of toPx(1f)
     * goes on top.
     */
    private static final void bordaEspecular(DrawScope escopo, Outline contorno, boolean sobreClaro) {
        float largura = Float.intBitsToFloat((int) (DrawScopeKt.getSize(escopo) >> 32));
        float altura = Float.intBitsToFloat((int) (DrawScopeKt.getSize(escopo) & 0xffffffffL));
        Pair[] paradas = new Pair[4];
        Float posicao0 = 0.0F;
        long branco = ColorConstants.WHITE;
        long alfa0 = ColorValues.copy(branco, 0.95F);
        Color cor0 = ColorValues.box(alfa0);
        paradas[0] = new Pair(posicao0, cor0);
        Float posicao1 = 0.33F;
        long alfa1 = ColorValues.copy(branco, 0.32F);
        Color cor1 = ColorValues.box(alfa1);
        paradas[1] = new Pair(posicao1, cor1);
        Float posicao2 = 0.66F;
        long alfa2 = ColorValues.copy(branco, 0.6F);
        Color cor2 = ColorValues.box(alfa2);
        paradas[2] = new Pair(posicao2, cor2);
        Float posicao3 = 1.0F;
        long alfa3 = ColorValues.copy(branco, 0.15F);
        Color cor3 = ColorValues.box(alfa3);
        paradas[3] = new Pair(posicao3, cor3);
        long inicio = (long) Float.floatToRawIntBits(0.0F) << 32 | Float.floatToRawIntBits(0.0F) & 0xffffffffL;
        long larguraBits = Float.floatToRawIntBits(largura);
        Brush diagonal = BrushFactory.linearGradient(paradas, inicio,
                Float.floatToRawIntBits(altura) & 0xffffffffL | larguraBits << 32);
        float linha = DrawScopeKt.toPx(escopo, 1.5F);
        float espessura;
        // espessura is kept because the sobreClaro stroke below reuses the same width.
        DrawScopeKt.drawOutline(escopo, contorno, diagonal, 0.0F, DrawScopeKt.Stroke(espessura = 2.0F * linha, 0.0F, 0, 0, 30), 52);
        DrawScopeKt.drawOutline(escopo, contorno, ColorValues.copy(branco, 0.5F), DrawScopeKt.Stroke(DrawScopeKt.toPx(escopo, 1.0F), 0.0F, 0, 0, 30), 52);
        if (sobreClaro) {
            Pair[] sombra = new Pair[2];
            Float posicaoSombra = 0.55F;
            long transparente = ColorConstants.TRANSPARENT;
            Color cor4 = ColorValues.box(transparente);
            sombra[0] = new Pair(posicaoSombra, cor4);
            long escura = ColorKt.Color(1085279258);
            Color cor5 = ColorValues.box(escura);
            sombra[1] = new Pair(posicao3, cor5);
            // Gradiente vertical que escurece a borda inferior sobre fundos claros
            DrawScopeKt.drawOutline(escopo, contorno,
                    BrushFactory.linearGradient(Arrays.copyOf(sombra, 2),
                    (long) Float.floatToRawIntBits(0.0F) << 32 | Float.floatToRawIntBits(0.0F) & 0xffffffffL,
                    (long) Float.floatToRawIntBits(0.0F) << 32
                    | Float.floatToRawIntBits(Float.POSITIVE_INFINITY) & 0xffffffffL), 0.0F,
                    DrawScopeKt.Stroke(espessura, 0.0F, 0, 0, 30), 52);
        }
    }

    /**
     * Radial glow centred on the middle of the top edge, with radius 0.75 of the larger side. A
     * 200 x 80 capsule gets radius 150 centred at (100, 0). The centre alpha is 0.5 * intensidade,
     * fading to transparent at 0.6 of the radius.
     */
    private static final void brilhoTopo(DrawScope escopo, float intensidade) {
        float raio = Math.max(Float.intBitsToFloat((int) (DrawScopeKt.getSize(escopo) >> 32)),
                Float.intBitsToFloat((int) (DrawScopeKt.getSize(escopo) & 0xffffffffL))) * 0.75F;
        Pair[] paradas = new Pair[2];
        Float posicao0 = 0.0F;
        long alfa0 = ColorValues.copy(ColorConstants.WHITE, 0.5F * intensidade);
        Color cor0 = ColorValues.box(alfa0);
        paradas[0] = new Pair(posicao0, cor0);
        Float posicao1 = 0.6F;
        long transparente = ColorConstants.TRANSPARENT;
        Color cor1 = ColorValues.box(transparente);
        paradas[1] = new Pair(posicao1, cor1);
        // Centro no meio da borda superior
        long centro = (long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (DrawScopeKt.getSize(escopo) >> 32)) / 2.0F) << 32
                | Float.floatToRawIntBits(0.0F) & 0xffffffffL;
        ArrayList cores = new ArrayList<>(2);
        int i = 0;
        for (int j = 0; j < 2; j++) {
            long valor = ColorValues.unbox((Color) paradas[j].getSecond());
            cores.add(ColorValues.box(valor));
        }
        ArrayList posicoes = new ArrayList<>(2);
        for (; i < 2; i++) {
            posicoes.add(Float.valueOf(((Number) paradas[i].getFirst()).floatValue()));
        }
        DrawScopeKt.drawRect(escopo, BrushFactory.radialGradient(cores, posicoes, centro, raio), 0L, 0L, 0.0F, null, 126);
    }

    public static Unit atualizarPosicao(FundoVidro fundo, MutableState posicao, LayoutCoordinates coords) {
        return VidroLiquido_Ik4Y2ug$lambda$18$lambda$17(fundo, posicao, coords);
    }

    /**
     * Same sequence as the one written out in CamadaFundo's draw block. The saved value is written
     * back, and save() is matched by restore().
     */
    private static final void clipRect0_12SF9DM(DrawScope escopo, long tamanho, Function1 bloco) {
        escopo.getDrawContext().getCanvas().save();
        CanvasUtils.clipRect(escopo.getDrawContext().getCanvas(), Float.intBitsToFloat((int) (tamanho >> 32)),
                Float.intBitsToFloat((int) (0xffffffffL & tamanho)));
        long tamanhoAnterior = DrawScopeKt.getSize(escopo.getDrawContext());
        DrawScopeKt.setSize(escopo.getDrawContext(), tamanho);
        bloco.invoke(escopo);
        DrawScopeKt.setSize(escopo.getDrawContext(), tamanhoAnterior);
        escopo.getDrawContext().getCanvas().restore();
    }

    /**
     * Keeps cor and clamps ColorValues.getAlpha(cor) to 0..1 before passing it back to ColorValues.copy.
     */
    private static final long limitarAlfa(long cor) {
        return ColorValues.copy(cor, RangesKt.coerceIn(ColorValues.getAlpha(cor), 0.0F, 1.0F));
    }

    /**
     * Returns null below API 31. The returned function is remembered per parametros, so shader and
     * blur objects are rebuilt only when parametros changes. The size-dependent effect is rebuilt
     * each time the layer block runs.
     */
    private static final Function1 criarEfeito(ParametrosVidro parametros) {
        if (Build.VERSION.SDK_INT >= 33) {
            Object resultado;
            try {
                // Any Throwable while preparing or creating the shader sends this call to the
                // blur-only path. The shader made here is discarded; efeitoLiquido creates its
                // own.
                ShaderApi.prepararShader();
                resultado = ShaderApi.criarShader();
            } catch (Throwable e) {
                resultado = ResultKt.createFailure(e);
            }
            if (!(resultado instanceof Result.Failure)) {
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
    private static final androidx.compose.ui.graphics.RenderEffect criarEfeito$lambda$36(ParametrosVidro parametros, Size tamanho) {
        float desfoqueX = parametros.getDesfoquePx();
        float desfoqueY = parametros.getDesfoquePx();
        RenderEffect efeito = RenderEffectFactory.criarDesfoque(desfoqueX, desfoqueY);
        efeito.getClass();
        return new AndroidRenderEffect(efeito);
    }

    public static androidx.compose.ui.graphics.RenderEffect aplicarEfeitoLiquido(RuntimeShader shader, ParametrosVidro parametros,
            RenderEffect desfoque, Size tamanho) {
        return efeitoLiquido$lambda$37(shader, parametros, desfoque, tamanho);
    }

    public static Unit aplicarAperto(State aperto, GraphicsLayerScope camada) {
        return VidroLiquido_Ik4Y2ug$lambda$16$lambda$15(aperto, camada);
    }

    /**
     * One RuntimeShader per remembered effect. Its uniforms are rewritten for every size, so the
     * same object serves every layer update.
     */
    private static final Function1 efeitoLiquido(ParametrosVidro parametros) {
        RuntimeShader shader = ShaderApi.criarShader();
        float desfoqueX = parametros.getDesfoquePx();
        float desfoqueY = parametros.getDesfoquePx();
        RenderEffect desfoque = RenderEffectFactory.criarDesfoque(desfoqueX, desfoqueY);
        desfoque.getClass();
        return new LiquidEffect(shader, parametros, desfoque, 12);
    }

    private static final androidx.compose.ui.graphics.RenderEffect efeitoLiquido$lambda$37(RuntimeShader shader, ParametrosVidro parametros,
            RenderEffect desfoque, Size tamanho) {
        float largura = Float.intBitsToFloat((int) (tamanho.getPackedValue() >> 32));
        // O shader exige dimensões de pelo menos 1px
        float larguraSegura = largura < 1.0F ? 1.0F : largura;
        float altura = Float.intBitsToFloat((int) (tamanho.getPackedValue() & 0xffffffffL));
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

    public static Unit aplicarEfeitoFundo(Function1 efeito, GraphicsLayerScope camada) {
        return CamadaFundo$lambda$29$lambda$28(efeito, camada);
    }

    public static Unit desenharCapsula(Shape forma, long cor, ParametrosVidro parametros, State brilho,
            ContentDrawScope escopo) {
        return VidroLiquido_Ik4Y2ug$lambda$25$lambda$24$lambda$23(forma, cor, parametros, brilho, escopo);
    }

    public static final CompositionLocal getLocalFundoVidro() {
        return LocalFundoVidro;
    }

    public static Unit desenharFundo(Function0 posicao, FundoVidro fundo, DrawScope escopo) {
        return CamadaFundo$lambda$33$lambda$32(posicao, fundo, escopo);
    }

    public static Unit reiniciarCamadaFundo(BoxScope caixa, FundoVidro fundo, Function0 posicao,
            ParametrosVidro parametros, int changed, Composer composer, int flags) {
        return CamadaFundo$lambda$34(caixa, fundo, posicao, parametros, changed, composer, flags);
    }

    /**
     * Always returns null.
     */
    public static FundoVidro fundoVidroPadrao() {
        return LocalFundoVidro$lambda$0();
    }

    public static Unit desenharArea(FundoVidro fundo, DrawScope escopo) {
        return AreaVidro$lambda$4$lambda$3(fundo, escopo);
    }

    public static Unit reiniciarAreaVidro(FundoVidro fundo, Modifier modifier, Function3 conteudo,
            int changed, int defaults, Composer composer, int flags) {
        return AreaVidro$lambda$7(fundo, modifier, conteudo, changed, defaults, composer, flags);
    }

    public static Unit guardarCoords(FundoVidro fundo, LayoutCoordinates coords) {
        return AreaVidro$lambda$2$lambda$1(fundo, coords);
    }

    public static Unit conteudoArea(Function3 conteudo, Composer composer, int changed) {
        return AreaVidro$lambda$6$lambda$5(conteudo, BoxScopeInstance.INSTANCE, composer, changed);
    }

    public static androidx.compose.ui.graphics.RenderEffect efeitoDesfoque(ParametrosVidro parametros, Size tamanho) {
        return criarEfeito$lambda$36(parametros, tamanho);
    }

    public static Offset lerPosicao(MutableState posicao) {
        return VidroLiquido_Ik4Y2ug$lambda$25$lambda$22$lambda$21(posicao);
    }
}
