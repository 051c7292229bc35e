/*
 * Copies a resource stored next to this class into a byte array in 4 KB chunks. Each icon holder
 * class calls it once, from its static field's initializer.
 */
package com.melteren.mobilead.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

// reads a PNG shipped beside the classes
final class ImageResource {
	static byte[] read(final String name)	{
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		final byte[] buffer = new byte[4096];
		try	{
			// A name without a leading slash resolves inside this class's package directory.
			final InputStream input = ImageResource.class.getResourceAsStream(name);
			try	{
				int count;
				while ((count = input.read(buffer)) != -1)	{
					output.write(buffer, 0, count);
				}
			} finally	{
				input.close();
			}
		} catch (final IOException e)	{
			// A read error becomes unchecked, carrying the name, so the calling class fails to
			// initialize.
			throw new IllegalStateException(name, e);
		}
		return output.toByteArray();
	}
}
