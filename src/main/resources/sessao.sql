-- Schema of the session library (MariaDB). Can be loaded again and again:
--   mariadb -uroot sessao < src/main/resources/sessao.sql
-- Times are in minutes; every status is one of CodigoRetornoSessao's codes.

CREATE TABLE IF NOT EXISTS tSessao (
	idSessao BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	scrambled VARCHAR(23) NOT NULL DEFAULT '',
	enderecoIP VARCHAR(15) NOT NULL,
	identificador VARCHAR(20) NOT NULL,
	nomeAplicacao VARCHAR(20) NOT NULL,
	tipoValidacao INT NOT NULL,
	tempoMax INT NOT NULL,
	tempoMaxInativ INT NOT NULL,
	dataAbertura DATETIME NOT NULL,
	ultimoAcesso DATETIME NOT NULL,
	encerrada TINYINT NOT NULL DEFAULT 0,
	KEY ixUsuario (identificador, nomeAplicacao)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS tVarSessao (
	idSessao BIGINT NOT NULL,
	nome VARCHAR(20) NOT NULL,
	valor VARCHAR(4000) NOT NULL,
	PRIMARY KEY (idSessao, nome)
) ENGINE=InnoDB;

DELIMITER //

-- Answers '1' when idDuplicado is 1 and the user already has a live session in the application;
-- else '0', the new id, the scrambled code and the opening time.
CREATE OR REPLACE PROCEDURE pMltCriaSessao(IN pEnderecoIP VARCHAR(15), IN pIdentificador VARCHAR(20),
	IN pNomeAplicacao VARCHAR(20), IN pRandom VARCHAR(11), IN pTipoValidacao INT, IN pTempoMax INT,
	IN pTempoMaxInativ INT, IN pIdDuplicado INT)
BEGIN
	DECLARE vId BIGINT;
	DECLARE vIdTxt VARCHAR(12);
	DECLARE vRandTxt VARCHAR(11);
	DECLARE vScrambled VARCHAR(23) DEFAULT '';
	DECLARE i INT DEFAULT 0;

	IF pIdDuplicado = 1 AND EXISTS (SELECT 1 FROM tSessao
		WHERE identificador = pIdentificador AND nomeAplicacao = pNomeAplicacao AND encerrada = 0
		AND NOT (tipoValidacao IN (1, 2) AND TIMESTAMPDIFF(SECOND, dataAbertura, NOW()) > tempoMax * 60)
		AND NOT (tipoValidacao IN (0, 2) AND TIMESTAMPDIFF(SECOND, ultimoAcesso, NOW()) > tempoMaxInativ * 60)) THEN
		SELECT '1' AS status;
	ELSE
		INSERT INTO tSessao (enderecoIP, identificador, nomeAplicacao, tipoValidacao, tempoMax, tempoMaxInativ, dataAbertura, ultimoAcesso)
			VALUES (pEnderecoIP, pIdentificador, pNomeAplicacao, pTipoValidacao, pTempoMax, pTempoMaxInativ, NOW(), NOW());
		SET vId = LAST_INSERT_ID();
		SET vIdTxt = LPAD(vId, 12, '0');
		SET vRandTxt = LPAD(pRandom, 11, '0');
		-- Even positions hold the id's digits from the last to the first, odd ones the random's.
		WHILE i < 11 DO
			SET vScrambled = CONCAT(vScrambled, SUBSTRING(vIdTxt, 12 - i, 1), SUBSTRING(vRandTxt, i + 1, 1));
			SET i = i + 1;
		END WHILE;
		SET vScrambled = CONCAT(vScrambled, SUBSTRING(vIdTxt, 1, 1));
		UPDATE tSessao SET scrambled = vScrambled WHERE idSessao = vId;
		SELECT '0' AS status, idSessao, scrambled, dataAbertura FROM tSessao WHERE idSessao = vId;
	END IF;
END //

-- -5014 alone for an unknown id; else the status and the session's data.
CREATE OR REPLACE PROCEDURE pSelUsuarioSessao002(IN pIdSessao BIGINT, IN pScrambled VARCHAR(23), IN pEnderecoIP VARCHAR(15))
BEGIN
	DECLARE vStatus INT;

	IF NOT EXISTS (SELECT 1 FROM tSessao WHERE idSessao = pIdSessao) THEN
		SELECT -5014 AS status;
	ELSE
		SET vStatus = (SELECT CASE
			WHEN scrambled <> pScrambled THEN -5019
			WHEN encerrada = 1 THEN -5012
			WHEN enderecoIP <> pEnderecoIP THEN -5016
			WHEN tipoValidacao IN (1, 2) AND TIMESTAMPDIFF(SECOND, dataAbertura, NOW()) > tempoMax * 60 THEN -5013
			WHEN tipoValidacao IN (0, 2) AND TIMESTAMPDIFF(SECOND, ultimoAcesso, NOW()) > tempoMaxInativ * 60 THEN -5015
			ELSE 0 END FROM tSessao WHERE idSessao = pIdSessao);
		IF vStatus = 0 THEN
			UPDATE tSessao SET ultimoAcesso = NOW() WHERE idSessao = pIdSessao;
		END IF;
		SELECT vStatus AS status, dataAbertura, idSessao, identificador, nomeAplicacao, enderecoIP,
			tipoValidacao, tempoMax, tempoMaxInativ FROM tSessao WHERE idSessao = pIdSessao;
	END IF;
END //

CREATE OR REPLACE PROCEDURE pMltEncerraSessao2(IN pIdSessao BIGINT, IN pScrambled VARCHAR(23), IN pEnderecoIP VARCHAR(15))
BEGIN
	DECLARE vStatus INT;

	SET vStatus = IFNULL((SELECT CASE
		WHEN scrambled <> pScrambled THEN -5019
		WHEN enderecoIP <> pEnderecoIP THEN -5016
		WHEN encerrada = 1 THEN -5012
		ELSE 0 END FROM tSessao WHERE idSessao = pIdSessao), -5014);
	IF vStatus = 0 THEN
		UPDATE tSessao SET encerrada = 1 WHERE idSessao = pIdSessao;
		DELETE FROM tVarSessao WHERE idSessao = pIdSessao;
	END IF;
	SELECT vStatus AS status;
END //

CREATE OR REPLACE PROCEDURE pSelVarSessao(IN pIdSessao BIGINT, IN pNome VARCHAR(20))
BEGIN
	DECLARE vValor VARCHAR(4000);

	SET vValor = (SELECT valor FROM tVarSessao WHERE idSessao = pIdSessao AND nome = pNome);
	SELECT IF(vValor IS NULL, -5017, 0) AS status, vValor AS valor;
END //

-- Returns no result set.
CREATE OR REPLACE PROCEDURE pInsVarSessao(IN pIdSessao BIGINT, IN pNome VARCHAR(20), IN pValor VARCHAR(4000))
BEGIN
	INSERT INTO tVarSessao (idSessao, nome, valor) VALUES (pIdSessao, pNome, pValor)
		ON DUPLICATE KEY UPDATE valor = pValor;
END //

-- tempo: the seconds elapsed since the session was opened.
CREATE OR REPLACE PROCEDURE pSelTempRestSessao(IN pIdSessao BIGINT, IN pScrambled VARCHAR(23))
BEGIN
	DECLARE vAbertura DATETIME;

	SET vAbertura = (SELECT dataAbertura FROM tSessao WHERE idSessao = pIdSessao AND scrambled = pScrambled);
	SELECT IF(vAbertura IS NULL, -5014, 0) AS status, TIMESTAMPDIFF(SECOND, vAbertura, NOW()) AS tempo;
END //

CREATE OR REPLACE PROCEDURE pDelVarSessao(IN pIdSessao BIGINT, IN pNome VARCHAR(20))
BEGIN
	DELETE FROM tVarSessao WHERE idSessao = pIdSessao AND nome = pNome;
	SELECT IF(ROW_COUNT() > 0, 0, -5017) AS status;
END //

DELIMITER ;
