package com.mivorio.dev64253.app181423;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class FullySkippingInputStream extends FilterInputStream {
	public FullySkippingInputStream(InputStream in) {
		super(in);
	}
	
	@Override
	public final long skip(long n) throws IOException {
		long remaining;
		long totalSkipped;
		long skipped;

		totalSkipped = 0L;
		remaining = n;
		while(totalSkipped < n) {
			skipped = in.skip(remaining);
			if(skipped == 0L) {
				// If no bytes are skipped, then see if we're at EOF
				if(read() < 0)
					break;
				// We read a byte, so set the skipped size to 1
				skipped = 1L;
			}
			totalSkipped += skipped;
			remaining -= skipped;
		}
		return totalSkipped;
	}
}
