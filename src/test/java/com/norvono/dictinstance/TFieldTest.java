package com.norvono.dictinstance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.norvono.tft.FieldDef;
import com.norvono.util.ByteCodec;

/** A dictionary field's fixed-format message bytes: 2-byte big-endian length, zero-padded digits, sign in the last byte. */
public class TFieldTest {

	private TField field(String type, int length) {
		FieldDef d = new FieldDef();
		d.setFieldName("g8");
		d.setType(type);
		d.setLength(length);
		TField f = new TField(d);
		f.type = type;
		return f;
	}

	@Test
	public void numbersAndDatesArePacked() {
		TField dec = field("DEC", 6);
		dec.setValue("-12.34");
		byte[] b = dec.getBytes();
		assertArrayEquals(new byte[] { 0, 6, '0', '0', '1', '2', '3', (byte) 0xd4 }, b);
		assertEquals(6, ByteCodec.readLastInt(new byte[] { b[0], b[1] }));

		TField date = field("DATE", 8);
		date.setValue("2000-01-02");
		assertEquals("20000102", new String(date.getBytes(), 2, 8));

		// without the 0xd0 sign bits the last byte is read back as its digit
		TField in = field("INTEGER", 3);
		in.setValue(new byte[] { '0', '4', 0x02 });
		assertEquals("042", in.getValue());
	}

	@Test
	public void blankNumberIsPackedAsZeros() {
		TField in = field("INTEGER", 3);
		in.setValue("");
		assertArrayEquals(new byte[] { 0, 3, '0', '0', '0' }, in.getBytes());
	}

	@Test
	public void eightByteNumbersReadBack() {
		assertEquals(200, ByteCodec.readInt8(ByteCodec.toBytes(200L)));
		assertEquals(-1, ByteCodec.readInt8(ByteCodec.toBytes(-1L)));
	}

	@Test
	public void scaledAmountsKeepTheirDecimalPoint() {
		TField dec = field("DEC", 5);
		dec.getDictField().setScale(2);
		dec.setValue(new byte[] { '1', '2', '3', '4', '5' });
		assertEquals("123.45", dec.getValue());
	}
}
