#!/usr/bin/env python3
"""Writes a PDF for the README's example: one 200x100 pt page per colour given (r,g,b in 0..1),
each filled with its colour. Usage: make-pdf.py OUT.pdf 1,0,0 0,0,1 ..."""
import sys

out, colours = sys.argv[1], sys.argv[2:]
n = len(colours)
kids = " ".join(f"{3 + 2 * i} 0 R" for i in range(n))
objects = ["<< /Type /Catalog /Pages 2 0 R >>", f"<< /Type /Pages /Kids [{kids}] /Count {n} >>"]
for i, colour in enumerate(colours):
    content = f"{colour.replace(',', ' ')} rg 0 0 200 100 re f".encode()
    objects.append(f"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Contents {4 + 2 * i} 0 R >>")
    objects.append(f"<< /Length {len(content)} >>\nstream\n{content.decode()}\nendstream")
pdf, offsets = b"%PDF-1.4\n", []
for number, body in enumerate(objects, 1):
    offsets.append(len(pdf))
    pdf += f"{number} 0 obj\n{body}\nendobj\n".encode()
xref = len(pdf)
pdf += f"xref\n0 {len(objects) + 1}\n0000000000 65535 f \n".encode()
pdf += "".join(f"{o:010d} 00000 n \n" for o in offsets).encode()
pdf += f"trailer\n<< /Size {len(objects) + 1} /Root 1 0 R >>\nstartxref\n{xref}\n%%EOF\n".encode()
open(out, "wb").write(pdf)
