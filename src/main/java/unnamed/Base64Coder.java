/*
 * Converts whole byte arrays to and from Base64 text. decode feeds the input through a
 * per-character state machine, with a fast path for four characters at a time, and reads character
 * values from the lookup table of a Base64DecoderState; malformed input ends in
 * IllegalArgumentException. encode works out its exact output size first from the input length and
 * the padding, newline and crlf settings of a Base64EncoderState. It then writes four alphabet
 * characters per three bytes, line breaks as a group counter runs out, and a padded or unpadded
 * tail. Each call builds its own state object.
 */
package unnamed;

public class Base64Coder {
    private static final boolean assertionsOff;

    //
    // 解码
    //
    public static byte[] decode(byte[] input, int flags)
    {
        int length = input.length;
        // The buffer is sized for the best case of three bytes per four characters, so 8
        // characters give 6 bytes. Skipped characters and padding only make the result shorter,
        // and the array is trimmed at the end.
        Base64DecoderState decoderState = new Base64DecoderState(flags, new byte[length * 3 / 4]);
        int state = decoderState.state;
        boolean success = false;
        // state 6 marks a decoder that has already failed
        process:
        if (state != 6) {
            int value = decoderState.value;
            byte[] output = decoderState.output;
            int[] decodeTable = decoderState.decodeTable;
            int op = 0;
            int p = 0;
            while (p < length) {
                if (state == 0) {
                    // fast path: four whole characters at a time
                    while (p + 4 <= length) {
                        // A -1 or -2 in any of the four slots sets the sign bit of the combined
                        // value. One value < 0 check therefore catches any skipped or padding
                        // character and hands the group to the per-character path below.
                        value = decodeTable[input[p] & 0xFF] << 18
                                | decodeTable[input[p + 1] & 0xFF] << 12
                                | decodeTable[input[p + 2] & 0xFF] << 6
                                | decodeTable[input[p + 3] & 0xFF];
                        if (value < 0)
                            break;
                        output[op + 2] = (byte) value;
                        output[op + 1] = (byte) (value >> 8);
                        output[op] = (byte) (value >> 16);
                        op += 3;
                        p += 4;
                    }
                    if (p >= length)
                        break;
                }
                // -1 marks a skipped character, -2 the padding character
                int d = decodeTable[input[p++] & 0xFF];
                // state counts the sextets gathered in the current group, 0 to 3. State 4 means
                // one padding character followed two data characters, and 5 means padding is
                // complete, after which only skipped characters are allowed. Any table value that
                // is neither a sextet nor an accepted -1 or -2 sets state 6 and leaves the loop.
                switch (state) {
                    case 0:
                        if (d >= 0) {
                            value = d;
                            state++;
                        } else if (d != -1) {
                            decoderState.state = 6;
                            break process;
                        }
                        break;
                    case 1:
                        if (d >= 0) {
                            value = value << 6 | d;
                            state++;
                        } else if (d != -1) {
                            decoderState.state = 6;
                            break process;
                        }
                        break;
                    case 2:
                        if (d >= 0) {
                            value = value << 6 | d;
                            state++;
                        } else if (d == -2) {
                            // Two sextets give 12 bits, and the top 8 form one byte. Sextets 16
                            // and 16 give value 1040, and 1040 >> 4 is 65.
                            output[op++] = (byte) (value >> 4);
                            state = 4;
                        } else if (d != -1) {
                            decoderState.state = 6;
                            break process;
                        }
                        break;
                    case 3:
                        if (d >= 0) {
                            value = value << 6 | d;
                            output[op + 2] = (byte) value;
                            output[op + 1] = (byte) (value >> 8);
                            output[op] = (byte) (value >> 16);
                            op += 3;
                            state = 0;
                        } else if (d == -2) {
                            // Three sextets give 18 bits: two bytes from bits 17–10 and 9–2, with
                            // the low two bits dropped.
                            output[op + 1] = (byte) (value >> 2);
                            output[op] = (byte) (value >> 10);
                            op += 2;
                            state = 5;
                        } else if (d != -1) {
                            decoderState.state = 6;
                            break process;
                        }
                        break;
                    case 4:
                        if (d == -2) {
                            state++;
                        } else if (d != -1) {
                            decoderState.state = 6;
                            break process;
                        }
                        break;
                    case 5:
                        if (d != -1) {
                            decoderState.state = 6;
                            break process;
                        }
                        break;
                }
            }
            // flush what is left of the last group
            switch (state) {
                // A lone trailing character, or a single padding character after two, cannot
                // complete a byte and is rejected.
                case 1:
                case 4:
                    decoderState.state = 6;
                    break process;
                // Input that stops without padding still yields its partial bytes, the same as the
                // padded cases.
                case 2:
                    output[op++] = (byte) (value >> 4);
                    break;
                case 3:
                    output[op++] = (byte) (value >> 10);
                    output[op++] = (byte) (value >> 2);
                    break;
            }
            decoderState.state = state;
            decoderState.outputLength = op;
            success = true;
        }
        // Every break out of process leaves success false, so all malformed input ends here.
        if (!success)
            throw new IllegalArgumentException("bad base-64");
        if (decoderState.outputLength == decoderState.output.length)
            return decoderState.output;
        byte[] result = new byte[decoderState.outputLength];
        System.arraycopy(decoderState.output, 0, result, 0, decoderState.outputLength);
        return result;
    }

    //
    // 编码
    //
    public static byte[] encode(byte[] input, int flags)
    {
        int length = input.length;
        Base64EncoderState encoderState = new Base64EncoderState(flags, null);
        // Four characters per full group, then either one padded group or 2 or 3 characters for a
        // 1- or 2-byte remainder, plus one break per started 57 input bytes. Example: 100 bytes
        // give 132, then 136 with padding, plus 2 breaks for 138, or 140 with CR LF.
        int outputLength = length / 3 * 4;
        if (encoderState.padding) {
            if (length % 3 > 0)
                outputLength += 4;
        } else {
            switch (length % 3)
            {
                case 1:
                    outputLength += 2;
                    break;
                case 2:
                    outputLength += 3;
                    break;
            }
        }
        if (encoderState.newline && length > 0)
            outputLength += ((length - 1) / 57 + 1) * (encoderState.crlf ? 2 : 1);
        encoderState.output = new byte[outputLength];

        byte[] alphabet = encoderState.alphabet;
        byte[] output = encoderState.output;
        int count = encoderState.count;
        int op = 0;
        int p = 0;
        int value = -1;
        //预处理数据
        switch (encoderState.tailLength)
        {
            // One or two bytes held in the state's tail are completed with the first input bytes
            // into a full group. If the input is too short for that, value stays -1 and the tail
            // is left for the end-of-input code.
            case 1:
                if (2 <= length) {
                    value = (encoderState.tail[0] & 0xFF) << 16 | (input[0] & 0xFF) << 8 | (input[1] & 0xFF);
                    encoderState.tailLength = 0;
                    p = 2;
                }
                break;
            case 2:
                if (1 <= length) {
                    value = (encoderState.tail[0] & 0xFF) << 16 | (encoderState.tail[1] & 0xFF) << 8 | (input[0] & 0xFF);
                    encoderState.tailLength = 0;
                    p = 1;
                }
                break;
        }
        if (value != -1) {
            output[0] = alphabet[(value >> 18 & 0x3F)];
            output[1] = alphabet[(value >> 12 & 0x3F)];
            output[2] = alphabet[(value >> 6 & 0x3F)];
            output[3] = alphabet[(value & 0x3F)];
            op = 4;
            // count is the number of groups still allowed on the current line. At zero a break is
            // written and count restarts at 19, which gives 76-character lines.
            if (--count == 0) {
                if (encoderState.crlf)
                    output[op++] = 13;
                output[op++] = 10;
                count = 19;
            }
        }
        while (p + 3 <= length) {
            value = (input[p] & 0xFF) << 16 | (input[p + 1] & 0xFF) << 8 | (input[p + 2] & 0xFF);
            output[op] = alphabet[(value >> 18 & 0x3F)];
            output[(op + 1)] = alphabet[(value >> 12 & 0x3F)];
            output[(op + 2)] = alphabet[(value >> 6 & 0x3F)];
            output[(op + 3)] = alphabet[(value & 0x3F)];
            op += 4;
            p += 3;
            if (--count == 0) {
                if (encoderState.crlf)
                    output[op++] = 13;
                output[op++] = 10;
                count = 19;
            }
        }
        int tailLength = encoderState.tailLength;
        // p minus the tail length shows how many bytes remain unencoded. Exactly one remaining
        // byte takes this branch, and exactly two take the next.
        if (p - tailLength == length - 1) {
            int fromTail = 0;
            byte b;
            if (tailLength > 0) {
                b = encoderState.tail[fromTail++];
            } else {
                b = input[p++];
            }
            // One byte shifted left 4 gives 12 bits for two characters. For 0xFF, value is 4080,
            // giving indexes 63 and 48; two '=' characters (byte 61) finish the group when padding
            // is on.
            value = (b & 0xFF) << 4;
            encoderState.tailLength -= fromTail;
            output[op++] = alphabet[(value >> 6 & 0x3F)];
            output[op++] = alphabet[(value & 0x3F)];
            if (encoderState.padding) {
                output[op++] = 61;
                output[op++] = 61;
            }
            if (encoderState.newline) {
                if (encoderState.crlf)
                    output[op++] = 13;
                output[op++] = 10;
            }
        } else if (p - tailLength == length - 2) {
            int fromTail = 0;
            byte b1;
            if (tailLength > 1) {
                b1 = encoderState.tail[fromTail++];
            } else {
                b1 = input[p++];
            }
            byte b2;
            if (tailLength > 0) {
                b2 = encoderState.tail[fromTail++];
            } else {
                b2 = input[p++];
            }
            value = (b1 & 0xFF) << 10 | (b2 & 0xFF) << 2;
            encoderState.tailLength -= fromTail;
            output[op++] = alphabet[(value >> 12 & 0x3F)];
            output[op++] = alphabet[(value >> 6 & 0x3F)];
            output[op++] = alphabet[(value & 0x3F)];
            if (encoderState.padding)
                output[op++] = 61;
            if (encoderState.newline) {
                if (encoderState.crlf)
                    output[op++] = 13;
                output[op++] = 10;
            }
        } else if (encoderState.newline && op > 0 && count != 19) {
            if (encoderState.crlf)
                output[op++] = 13;
            output[op++] = 10;
        }
        // These checks run only with assertions enabled and confirm that the tail and input were
        // consumed and that the precomputed size was exact.
        if (!assertionsOff && encoderState.tailLength != 0)
            throw new AssertionError();
        if (!assertionsOff && p != length)
            throw new AssertionError();
        encoderState.outputLength = op;
        encoderState.count = count;
        if (!assertionsOff && encoderState.outputLength != outputLength)
            throw new AssertionError();
        return encoderState.output;
    }

    static {
        if(!Base64Coder.class.desiredAssertionStatus()){
            assertionsOff = true;
        }else{
            assertionsOff = false;
        }
    }
}
