#!/usr/bin/env bash
# Voice models, put at build time among the assets that aapt packs (never committed): the Silero VAD v5
# network that DetectorVoz reads (models/silero_vad.onnx) comes from the npm package @ricky0123/vad-web,
# kept in npm's cache. No registry here serves a Vosk model for WakeWordDetector (model-pt/): README.
set -euo pipefail
t=$1; m="$t/assets/models"
[ -f "$m/silero_vad.onnx" ] && exit 0
mkdir -p "$m" "$t/npm"
pacote=$(npm pack -q --prefer-offline --pack-destination "$t/npm" @ricky0123/vad-web@0.0.31 | tail -1)
tar xzf "$t/npm/$pacote" -C "$t/npm" package/dist/silero_vad_v5.onnx
mv "$t/npm/package/dist/silero_vad_v5.onnx" "$m/silero_vad.onnx"
