#!/usr/bin/env bash
# Sustituto de las impresoras de tickets: estas máquinas no tienen ninguna.
# Instala CUPS con cups-pdf (paquetes de Debian), arranca cupsd si no corre y agrega
# colas PDF; cada ticket impreso queda como PDF en la carpeta PDF del usuario (~/PDF),
# que pdftotext lee. TICKET_CAJA es la impresora por defecto del sistema.
set -euo pipefail

paquetes="cups cups-bsd printer-driver-cups-pdf poppler-utils"
if ! dpkg -s $paquetes >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $paquetes
fi

pgrep -x cupsd >/dev/null || cupsd
for _ in $(seq 30); do lpstat -r >/dev/null 2>&1 && break; sleep 1; done

for cola in TICKET_CAJA TICKET_COCINA TICKET_BAR CAJA; do
    lpadmin -p "$cola" -E -v cups-pdf:/ -P /usr/share/ppd/cups-pdf/CUPS-PDF_opt.ppd
done
lpadmin -d TICKET_CAJA
lpstat -p -d
