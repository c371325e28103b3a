package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Reads the UPC/EAN formats allowed by the hints, or EAN-13, EAN-8 and UPC-E when
 * no formats are given.
 */
public final class MultiFormatUpcEanReader extends OneDReader {

	/**
	 * Tried in array order; the first reader that yields a result wins.
	 */
	public final UpcEanReader[] readers;

	public MultiFormatUpcEanReader(Map<DecodeHintType, ?> hints) {
		@SuppressWarnings("unchecked")
		Collection<BarcodeFormat> possibleFormats = hints == null ? null :
			(Collection<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);
			Collection<UpcEanReader> readers = new ArrayList<UpcEanReader>();
			if (possibleFormats != null) {
				// EAN-13 and UPC-A get one reader between them: the EAN-13 reader also reads
				// UPC-A, and decodeRow turns it back into UPC-A.
				if (possibleFormats.contains(BarcodeFormat.EAN_13)) {
					readers.add(new EAN13Reader());
				} else if (possibleFormats.contains(BarcodeFormat.UPC_A)) {
					readers.add(new UPCAReader());
				}
				if (possibleFormats.contains(BarcodeFormat.EAN_8)) {
					readers.add(new EAN8Reader());
				}
				if (possibleFormats.contains(BarcodeFormat.UPC_E)) {
					readers.add(new UPCEReader());
				}
			}
			// Reached with no hints, or with hints naming none of these formats; both fall back to
			// the three defaults.
			if (readers.isEmpty()) {
				readers.add(new EAN13Reader());
				// UPC-A is covered by EAN-13
				readers.add(new EAN8Reader());
				readers.add(new UPCEReader());
			}
			this.readers = readers.toArray(new UpcEanReader[readers.size()]);
	}

	@Override
	public Result decodeRow(int rowNumber, BitArray row, Map<DecodeHintType,?> hints)
			throws NotFoundException {
		// Compute this location once and reuse it on multiple implementations
		int[] startGuardPattern = UpcEanReader.findStartGuard(row);
		for (UpcEanReader reader : readers) {
			Result result;
			try {
				result = reader.decodeRowWithStart(rowNumber, row, startGuardPattern, hints);
			} catch (ExtensionException e) {
				// Only ExtensionException moves on to the next reader; any other exception from a
				// reader leaves decodeRow at once.
				continue;
			}
			// An EAN-13 result starting with "0" is reported as UPC-A (without the
			// leading "0") when UPC-A is among the formats that may be returned.
			BarcodeFormat format = result.format;
			boolean ean13MayBeUPCA =
					format == BarcodeFormat.EAN_13 && result.text.charAt(0) == '0';
			@SuppressWarnings("unchecked")
			Collection<BarcodeFormat> possibleFormats = hints == null ? null :
				(Collection<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);
				// No format hint counts as allowing UPC-A. Example: EAN-13 "0012345678905" is
				// returned as UPC-A "012345678905".
				boolean canReturnUPCA = possibleFormats == null || possibleFormats.contains(BarcodeFormat.UPC_A);
				if (ean13MayBeUPCA && canReturnUPCA) {
					// Transfer the metdata across
					Result resultUPCA =
							new Result(result.text.substring(1),
									result.rawBytes,
									result.resultPoints,
									BarcodeFormat.UPC_A);
					resultUPCA.putAllMetadata(result.resultMetadata);
					return resultUPCA;
				}
				return result;
		}
		// Reached only when every reader was skipped.
		throw NotFoundException.b;
	}

	@Override
	public void reset() {
		for (UpcEanReader reader : readers) {
			reader.reset();
		}
	}

}
