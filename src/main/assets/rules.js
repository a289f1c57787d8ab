// The sowing rule: holes 0-6 are side 0, holes 7-13 side 1; seeds go anticlockwise, to the next index.
var Rules = {
    newgame: function () {
        return {board: [6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6], stores: [0, 0]};
    },

    side: function (hole) {
        return hole < 7 ? 0 : 1;
    },

    // Sows the picked hole's seeds and returns the player to move next.
    pick: function (board, stores, player, hole) {
        var seeds = board[hole];
        board[hole] = 0;
        for (;;) {
            while (seeds > 0) {
                hole = (hole + 1) % 14;
                board[hole]++;
                seeds--;
            }
            hole = (hole + 1) % 14;
            if (board[hole] == 0) {
                // an empty hole: the seeds of the hole after it go to the store
                hole = (hole + 1) % 14;
                stores[player] += board[hole];
                board[hole] = 0;
                return 1 - player;
            }
            seeds = board[hole];
            board[hole] = 0;
        }
    },

    // The game ends when the player to move has no seeds on their side.
    over: function (board, player) {
        for (var hole = player * 7; hole < player * 7 + 7; hole++) {
            if (board[hole] > 0) return false;
        }
        return true;
    }
};

if (typeof module != "undefined") module.exports = Rules;
