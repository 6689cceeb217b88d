package com.example.majd.avwave.lame.lowlevel;

import de.sciss.jump3r.mp3.Enc;
import de.sciss.jump3r.mp3.GetAudio;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.Parse;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decodes an MP3 file frame by frame to 16-bit little-endian PCM with jump3r's mpglib port.
 * (jump3r's own lowlevel.LameDecoder drops the second channel and cannot report the end.)
 */
public class LameDecoder {

    private final GetAudio audio = new GetAudio();
    private final Parse parse = new Parse();
    private final LameGlobalFlags gfp = new LameGlobalFlags();
    private final short[][] pcm = new short[2][1152];

    /**
     * Reads the headers, so the sample rate and channel count are known from here on.
     */
    public LameDecoder(String mp3Path) {
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        audio.setModules(parse, mpg);
        mpg.setModules(intf, common);
        intf.setModules(new VBRTag(), common);
        parse.input_format = GetAudio.sound_file_format.sf_mp3;
        // Keeps jump3r from printing about ID3 tags and the like.
        parse.silent = 10;
        audio.init_infile(gfp, mp3Path, new Enc());
    }

    public int getSampleRate() {
        return gfp.in_samplerate;
    }

    public int getChannels() {
        return gfp.num_channels;
    }

    /**
     * The bytes of one decoded frame: its samples per channel (1152, or 576 below 32 kHz) times
     * the channels times 2.
     */
    public int getOutputBufferSize() {
        return parse.mp3input_data.framesize * gfp.num_channels * 2;
    }

    /**
     * Fills buffer, from its start, with the next frame's interleaved samples. Returns false,
     * leaving buffer alone, once the file has no more frames.
     */
    public boolean decode(ByteBuffer buffer) {
        int samples = audio.get_audio16(gfp, pcm);
        if (samples <= 0) {
            return false;
        }
        buffer.clear();
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            for (int c = 0; c < gfp.num_channels; c++) {
                buffer.putShort(pcm[c][i]);
            }
        }
        return true;
    }

    public void close() {
        audio.close_infile();
    }
}
