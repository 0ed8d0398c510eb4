#!/bin/sh
# Stand-in for a Daisy player program (the book player RenvoTor starts with a book's ncc.html):
# no player can be had here, so this script records each call - date, the file it was given and,
# when that file can be read, the book title from its dc:title - in the file named by
# RENVOTOR_PLAYER_LOG, else in player.log next to this script.
LOG="${RENVOTOR_PLAYER_LOG:-$(dirname "$0")/player.log}"
TITEL=""
if [ -r "$1" ]; then
	TITEL=$(sed -n 's/.*name="dc:title" content="\([^"]*\)".*/\1/p' "$1" | head -n 1)
fi
echo "$(date '+%d.%m.%Y %H:%M:%S') $* ${TITEL:+[$TITEL]}" >> "$LOG"
