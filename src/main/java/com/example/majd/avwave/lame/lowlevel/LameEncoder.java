package com.example.majd.avwave.lame.lowlevel;

import com.example.majd.avwave.lame.mp3.MPEGMode;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.LameInternalFlags;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.VbrMode;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.MPGLib;

/**
 * Encodes interleaved PCM to MP3 with jump3r, a Java port of LAME. jump3r's parts are wired here
 * directly because its own lowlevel.LameEncoder takes a javax.sound AudioFormat, which Android
 * lacks.
 */
public class LameEncoder {

    private final Lame lame = new Lame();
    private final BitStream bs = new BitStream();
    private final LameGlobalFlags gfp;
    private final int channels;
    private final int bytesPerSample;
    private final boolean bigEndian;
    private int[] left = new int[0];
    private int[] right = left;

    /**
     * With vbr set the bit rate varies per frame around an average of bitrateKbps (LAME's ABR);
     * otherwise every frame has bitrateKbps. quality runs from 0 (best, slowest) to 9.
     */
    public LameEncoder(int channels, int sampleRate, int bitsPerSample, int bitrateKbps,
                       MPEGMode mode, int quality, boolean vbr, boolean bigEndian) {
        this.channels = channels;
        this.bytesPerSample = (bitsPerSample + 7) / 8;
        this.bigEndian = bigEndian;

        GainAnalysis ga = new GainAnalysis();
        Presets presets = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbrTag = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        lame.setModules(ga, bs, presets, qupvt, qu, vbrTag, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbrTag);
        id3.setModules(bs, ver);
        presets.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbrTag.setModules(lame, bs, ver);

        gfp = lame.lame_init();
        gfp.num_channels = channels;
        gfp.in_samplerate = sampleRate;
        // LAME itself switches to mono for one channel.
        gfp.mode = de.sciss.jump3r.mp3.MPEGMode.valueOf(mode.name());
        gfp.quality = quality;
        if (vbr) {
            gfp.VBR = VbrMode.vbr_abr;
            gfp.VBR_mean_bitrate_kbps = bitrateKbps;
        } else {
            gfp.brate = bitrateKbps;
        }
        // The frames go straight to the caller, so a VBR info frame could never be filled in later.
        gfp.bWriteVbrTag = false;
        gfp.write_id3tag_automatic = false;
        if (lame.lame_init_params(gfp) < 0) {
            throw new IllegalArgumentException("LAME does not support these encoding parameters");
        }
    }

    /**
     * Encodes length bytes of interleaved PCM starting at pcm[offset] and returns how many MP3
     * bytes it wrote to the start of mp3Out. A negative length (the -1 of a read at end of stream)
     * finishes the stream instead: everything the encoder still holds is written to mp3Out.
     */
    public int encodeBuffer(byte[] pcm, int offset, int length, byte[] mp3Out) {
        if (length < 0) {
            return flush(mp3Out);
        }
        int frames = length / (bytesPerSample * channels);
        if (left.length < frames) {
            left = new int[frames];
            right = channels > 1 ? new int[frames] : left;
        }
        int p = offset;
        for (int i = 0; i < frames; i++) {
            left[i] = sample(pcm, p);
            p += bytesPerSample;
            if (channels > 1) {
                right[i] = sample(pcm, p);
                p += bytesPerSample;
            }
        }
        return lame.lame_encode_buffer_int(gfp, left, right, frames, mp3Out, 0, mp3Out.length);
    }

    public void close() {
        lame.lame_close(gfp);
    }

    /**
     * LAME holds back almost two frames of samples (its look-ahead) and part of the last frame's
     * bytes (the bit reservoir), and its flush writes them out as two to four more frames padded
     * with silence. At high bit rates that tail is larger than mp3Out, so only these last frames,
     * which carry the final few dozen milliseconds, are stepped down to the highest bit rate whose
     * frames all fit. Frames of different bit rates are valid in one stream.
     */
    private int flush(byte[] mp3Out) {
        LameInternalFlags gfc = gfp.internal_flags;
        int frameSamples = gfp.framesize;
        // The frames lame_encode_flush is about to write, counted the way it counts them (1152 is
        // its POSTDELAY).
        int samples = gfc.mf_samples_to_encode - 1152;
        if (gfp.in_samplerate != gfp.out_samplerate) {
            samples += 16 * gfp.out_samplerate / gfp.in_samplerate;
        }
        int padding = frameSamples - samples % frameSamples;
        if (padding < 576) {
            padding += frameSamples;
        }
        int frames = (samples + padding) / frameSamples;
        // Held back: the reservoir's bytes plus the header and side info of the frame in progress.
        int room = mp3Out.length - (gfc.ResvSize + 7) / 8 - gfc.sideinfo_len;
        if (gfp.VBR != VbrMode.vbr_off) {
            gfc.bitrate_index = gfc.VBR_max_bitrate;
        }
        // Each frame may carry one padding byte beyond getframebits.
        while (gfc.bitrate_index > 1 && frames * (bs.getframebits(gfp) / 8 + 1) > room) {
            gfc.bitrate_index--;
        }
        gfc.VBR_max_bitrate = gfc.bitrate_index;
        gfc.VBR_min_bitrate = Math.min(gfc.VBR_min_bitrate, gfc.bitrate_index);
        return lame.lame_encode_flush(gfp, mp3Out, 0, mp3Out.length);
    }

    /**
     * Reads one sample scaled to the full int range, as lame_encode_buffer_int expects.
     */
    private int sample(byte[] pcm, int p) {
        int v = 0;
        for (int b = 0; b < bytesPerSample; b++) {
            v |= (pcm[p + (bigEndian ? bytesPerSample - 1 - b : b)] & 0xFF) << (8 * b);
        }
        v <<= 32 - 8 * bytesPerSample;
        // 8-bit PCM is unsigned; flipping the top bit makes it signed.
        return bytesPerSample == 1 ? v ^ 0x80000000 : v;
    }
}
