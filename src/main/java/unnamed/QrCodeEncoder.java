/*
 * Decodes a sampled QR code BitMatrix into a DecoderResult. encode makes one normal attempt
 * through encodeData and, on a format or checksum failure, restores the matrix and retries it
 * mirrored. encodeData reads version and format info from the shared EncoderState, unmasks the
 * matrix, gathers the non-function modules into codeword bytes, splits them into error-correction
 * blocks, corrects each with encoder and hands the data bytes to BitStreamParser.
 */
package unnamed;

import java.util.Map;

public final class QrCodeEncoder {
    /**
     * Built once over QR_CODE_FIELD_256 and reused for every block of every decode this instance
     * runs.
     */
    public final ReedSolomonDecoder encoder;

    public QrCodeEncoder() {
        this.encoder = new ReedSolomonDecoder(GaloisField.QR_CODE_FIELD_256);
    }

    /**
     * T is erased, so the cast does nothing at run time and t is thrown as is, letting checked
     * exceptions escape methods that declare none; the RuntimeException return type only lets
     * callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }

    public DecoderResult encode(final BitMatrix matrix, final Map<DecodeHintType, ?> map) {
        try {
            EncoderState state = new EncoderState(matrix);

            FormatException last_exception = null;
            ChecksumException checksum_exception = null;
            // A FormatException or ChecksumException from the first attempt is kept and triggers
            // the mirrored retry; any other Throwable goes straight to rethrow.
            try {
                return this.encodeData(state, map);
            } catch (FormatException e) {
                last_exception = e;
            } catch (final ChecksumException ce) {
                checksum_exception = ce;
            }

            try {
                // When the first attempt read format info, its mask is applied once more to return
                // the matrix to what was sampled before the retry reads it.
                if (state.formatInfo != null) {
                    MaskPattern.getPattern(state.formatInfo.mask).applyMask(state.matrix, state.matrix.dimension);
                }
                // Cached version and format are cleared and mirror set before both are read again,
                // and only after those reads is mirrorMatrix called.
                state.version = null;
                state.formatInfo = null;
                state.mirror = true;

                state.readVersion();
                state.readFormatInfo();
                state.mirrorMatrix();

                DecoderResult result = encodeData(state, map);
                result.metaData = new MirrorInfo(true);

                return result;
            } catch (FormatException | ChecksumException e) {
                // If the retry also fails, the first attempt's FormatException is thrown in
                // preference, then its ChecksumException, and only otherwise the retry's own
                // exception.
                if (last_exception != null) {
                    throw last_exception;
                } else if (checksum_exception != null) {
                    throw checksum_exception;
                }
                throw e;
            }
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    public final DecoderResult encodeData(final EncoderState state, final Map<DecodeHintType, ?> map) {
        try {
            final Version version = state.readVersion();
            final ErrorCorrectionLevel getEcLevel = state.readFormatInfo().errorCorrectionLevel;

            // Read codewords
            final FormatInfo formatInfo = state.readFormatInfo();
            Version active_version = state.readVersion();

            MaskPattern.getPattern(formatInfo.mask).applyMask(state.matrix, state.matrix.dimension);

            // functionPattern marks modules that carry no data: finder and format areas in three
            // corners, alignment patterns, timing rows and, above version 6, the version areas.
            final int dim = active_version.getDimensionForVersion();
            BitMatrix functionPattern = new BitMatrix(dim, dim);
            functionPattern.setRegion(0, 0, 9, 9);
            functionPattern.setRegion(dim - 8, 0, 8, 9);
            functionPattern.setRegion(0, dim - 8, 9, 8);

            // Alignment centers are combined in pairs; the three pairs that would land on finder
            // corners (first with first, first with last, last with first) are skipped.
            int max = active_version.alignmentPatternCenters.length;
            for (int x = 0; x < max; x++) {
                int i = active_version.alignmentPatternCenters[x] - 2;
                for (int j = 0; j < max; j++) {
                    if ((x != 0 || (j != 0 && j != max - 1)) && (x != max - 1 || j != 0)) {
                        functionPattern.setRegion(active_version.alignmentPatternCenters[j] - 2, i, 5, 5);
                    }
                }
            }

            // Timing modules between the finders: with dim 21 both regions cover positions 9
            // through 12 of row or column 6.
            functionPattern.setRegion(6, 9, 1, dim - 17);
            functionPattern.setRegion(9, 6, dim - 17, 1);

            if (active_version.versionNumber > 6) {
                functionPattern.setRegion(dim - 11, 0, 3, 6);
                functionPattern.setRegion(0, dim - 11, 6, 3);
            }

            boolean readingUp = true;

            byte[] resultBytes = new byte[active_version.totalCodewords];
            int resultOffset = 0;
            int currentByte = 0;
            int bitsRead = 0;
            // Columns are read in pairs from the right edge, right column first, switching
            // direction each pair; for dim 21 the pairs start at 20, 18 and so on to 8, then 6
            // becomes 5, then 3 and 1, and the loop stops at -1.
            int readColumn = state.matrix.dimension - 1;

            // Read columns in pairs, from right to left
            while (true) {
                if (readColumn <= 0) {
                    break;
                }
                // Skip the vertical timing pattern column
                if (readColumn == 6) {
                    readColumn -= 1;
                }
                // Read alternatingly from bottom to top then top to bottom
                for (int readRow = 0; readRow < state.matrix.dimension; readRow++) {
                    final int row = readingUp ? state.matrix.dimension - 1 - readRow : readRow;
                    for (int col = 0; col < 2; col++) {
                        // Ignore bits covered by the function pattern
                        if (!functionPattern.get(readColumn - col, row)) {
                            // Read a bit
                            bitsRead++;
                            // Bits fill each byte from the most significant end, so the eighth bit
                            // read becomes bit 0.
                            currentByte <<= 1;
                            if (state.matrix.get(readColumn - col, row)) {
                                currentByte |= 1;
                            }
                            // If we've made a whole byte, save it off
                            if (bitsRead == 8) {
                                resultBytes[resultOffset++] = (byte) currentByte;
                                bitsRead = 0;
                                currentByte = 0;
                            }
                        }
                    }
                }

                // Move to the next column pair
                readColumn -= 2;
                readingUp = !readingUp;
            }

            if (resultOffset != active_version.totalCodewords) {
                throw FormatException.getFormatInstance();
            }

            // De-interleave data blocks.
            if (resultBytes.length != version.totalCodewords) {
                throw new IllegalArgumentException();
            }

            // Read in data blocks
            final Version.EcBlocks getECBlocks = version.ecBlocks[getEcLevel.ordinal()];
            final Version.EcBlockGroup[] getEcBlockGroups = getECBlocks.groups;
            int n = 0;
            for (final Version.EcBlockGroup ecb : getEcBlockGroups) {
                n += ecb.count;
            }
            final DataBlock[] rawCodewords = new DataBlock[n];
            int x = 0;
            for (final Version.EcBlockGroup ecb2 : getEcBlockGroups) {
                for (int j = 0; j < ecb2.count; ++j) {
                    final int dataBlocksCodewords = ecb2.dataCodewords;
                    final int numBlockCodewords = getECBlocks.ecCodewordsPerBlock + dataBlocksCodewords;
                    rawCodewords[x++] = new DataBlock(dataBlocksCodewords, new byte[numBlockCodewords]);
                }
            }
            // Block 0 has the shorter length; the backward search finds the last block of that
            // length, so longerBlocksNumDataCodewords ends up holding i + 1, the index where
            // longer blocks begin.
            int longerBlocksTotalCodewords = rawCodewords[0].codewords.length;
            int longerBlocksNumDataCodewords;

            int i;
            for (i = rawCodewords.length - 1; i >= 0; --i) {
                longerBlocksNumDataCodewords = rawCodewords[i].codewords.length;
                if (longerBlocksNumDataCodewords == longerBlocksTotalCodewords) {
                    break;
                }
            }
            longerBlocksNumDataCodewords = i + 1;
            final int shorterBlocksNumDataCodewords = longerBlocksTotalCodewords - getECBlocks.ecCodewordsPerBlock;
            int y = 0;
            // Bytes are interleaved across blocks. With block 0 holding 10 data and 5 EC codewords
            // and block 1 holding 11 and 5, rows 0–9 take 20 bytes alternately, block 1 then gets
            // its 11th data byte at position 10, and EC rows 10–14 fill positions 10–14 of block 0
            // and 11–15 of block 1, 31 bytes in all.
            for (int row2 = 0; row2 < shorterBlocksNumDataCodewords; ++row2) {
                for (int col2 = 0; col2 < n; ++col2) {
                    rawCodewords[col2].codewords[row2] = resultBytes[y++];
                }
            }
            for (int col3 = longerBlocksNumDataCodewords; col3 < n; ++col3) {
                rawCodewords[col3].codewords[shorterBlocksNumDataCodewords] = resultBytes[y++];
            }
            longerBlocksTotalCodewords = rawCodewords[0].codewords.length;
            for (i = shorterBlocksNumDataCodewords; i < longerBlocksTotalCodewords; ++i) {
                for (int col4 = 0; col4 < n; ++col4) {
                    final int position = (col4 < longerBlocksNumDataCodewords) ? i : (i + 1);
                    rawCodewords[col4].codewords[position] = resultBytes[y++];
                }
            }
            // Count total number of data bytes
            int totalBytes = 0;
            for(DataBlock dataBlock : rawCodewords) {
                totalBytes += dataBlock.numDataCodewords;
            }
            byte[] resultBytes1 = new byte[totalBytes];
            int resultOffset1 = 0;

            // Error-correct and copy data blocks together into a stream of bytes
            for (final DataBlock dataBlock : rawCodewords) {
                final byte[] codewordBytes = dataBlock.codewords;
                final int numDataCodewords = dataBlock.numDataCodewords;
                final int numCodewords = codewordBytes.length;
                final int[] codewordsInt = new int[numCodewords];

                for (int k = 0; k < numCodewords; k++) {
                    codewordsInt[k] = codewordBytes[k] & 0xFF;
                }

                // Correction fixes codewordsInt in place; an uncorrectable block becomes a
                // ChecksumException, which lets encode try the mirrored read.
                int numEcCodewords = codewordBytes.length - numDataCodewords;
                try {
                    encoder.decode(codewordsInt, numEcCodewords);
                } catch (ReedSolomonException ignored) {
                    throw ChecksumException.getChecksumInstance();
                }
                // Copy back into array of bytes -- only need to worry about the bytes that were data
                for (int j = 0; j < numDataCodewords; j++) {
                    codewordBytes[j] = (byte) codewordsInt[j];
                }
                for (int j = 0; j < numDataCodewords; j++) {
                    resultBytes1[resultOffset1++] = codewordBytes[j];
                }
            }
            // Only the corrected data bytes, blocks joined in order, go to BitStreamParser with
            // the version and level, and the hint map is passed along.
            return BitStreamParser.decode(resultBytes1, version, getEcLevel, map);
        }
        catch (final Throwable t) {
            throw rethrow(t);
        }
    }
}
